/*
 * Lets the user pick a stored label or type a new one, and returns it to the caller as a
 * serialized PicTag. onCreate reads the tag position from the intent, sets up a 14-character input
 * filter and the allowed-character pattern, then starts a loader over the local TagInfo table.
 * onLoadFinished hands each cursor to fillLabels, which refills the grid and, the first time the
 * table turns out empty, sends a tag request to the server. The confirm action (onShare) passes
 * the trimmed input to submitLabel, which checks it and finishes with RESULT_OK.
 */
package com.callarix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.api.ApiRequests;
import com.callarix.model.TagInfo;
import com.callarix.network.NetworkManager;
import com.callarix.network.NetworkRequest;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CommonUtils;
import com.callarix.util.KeyboardUtils;
import com.callarix.util.MaxLengthFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectOrEditLabelActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
	protected static final String TAG12 = SelectOrEditLabelActivity.class.getSimpleName();
	EditText searchInput;
	private GridView labelGrid;
	private LabelAdapter adapter;
	/**
	 * Position of the tag on the picture, read from the "posx"/"posy" extras (0 when absent) and
	 * copied unchanged into the returned PicTag.
	 */
	private float posX;
	private float posY;
	/**
	 * Makes fillLabels send the server tag request at most once per activity instance, even if the
	 * loader delivers several empty cursors.
	 */
	private boolean tagsRequested=false;
	TextWatcher textWatcher = new LabelTextWatcher(this);

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		fillLabels(loader, (Cursor) data);

	}

	/**
	 * Compiled in onCreate; submitLabel dereferences it, so it must be set before any confirm
	 * action.
	 */
	Pattern labelPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_label);

		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon, R.string.label_the_food, 0, R.string.confirm);
		searchInput = (EditText) findViewById(R.id.editText);
		labelGrid = (GridView) findViewById(R.id.grid_view);
		adapter = new LabelAdapter(this);
		labelGrid.setAdapter(adapter);
		posX = getIntent().getFloatExtra("posx", 0);
		posY = getIntent().getFloatExtra("posy", 0);
		// The same 14 feeds both the limit message and the filter length, so change both together.
		String content = getString(R.string.input_out_of_range, "标签", "14");
		searchInput.setFilters(new InputFilter[] { new MaxLengthFilter(this, content, 14) });
		// Matches one or more letters, digits, underscores or CJK ideographs in U+4E00–U+9FA5;
		// e.g. "spicy_1" matches, while "spicy noodle" fails on the space.
		labelPattern = Pattern.compile("^[\u4e00-\u9fa5_a-zA-Z0-9]+$");
		setRightItemVisible(false);
		bindListeners();
		// Loader id 0; its cursor arrives in onLoadFinished and goes to fillLabels.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void finish() {
		Log.d(TAG12, "finish");
		// Hiding the keyboard here covers every way out, including the finish() that submitLabel
		// calls.
		KeyboardUtils.hideKeyboard(SelectOrEditLabelActivity.this, searchInput);
		super.finish();
	}

	class LabelViewHolder {
		TextView labelName;
	}

	class LabelAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;

		public LabelAdapter(Context context) {
			super(context, 0);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LabelViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_select_label, parent, false);
				viewHolder = new LabelViewHolder();
				viewHolder.labelName = (TextView) convertView.findViewById(R.id.label_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (LabelViewHolder) convertView.getTag();
			}
			viewHolder.labelName.setText(getItem(position));
			return convertView;
		}
	}

	@Override
	public void onShare() {
		ApiClient.logAction(this, 16);
		// The text is trimmed first, so input made only of spaces becomes empty and submitLabel
		// does nothing.
		submitLabel(searchInput.getText().toString().trim());
	}

	private void submitLabel(String label) {
		// An empty label is ignored silently and the screen stays open.
		if (!TextUtils.isEmpty(label)) {
			Matcher m = labelPattern.matcher(label);
			if (m.matches()) {
				// Type 3 and the stored position go into the tag; the caller reads it back as
				// bytes from the "pig_tag" extra.
				SollanorProto.PicTag tag = SollanorProto.PicTag.newBuilder().setType(3).setName(label).setPosX(posX).setPosY(posY).build();
				Intent data = new Intent();
				data.putExtra("pig_tag", tag.toByteArray());
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				CommonUtils.showToast(getApplicationContext(), R.string.not_allow_special_character);
			}
		}
	}

	private void bindListeners() {
		labelGrid.setOnItemClickListener(new LabelItemClickListener(this));
		labelGrid.setOnTouchListener(new LabelTouchListener(this));
		searchInput.addTextChangedListener(textWatcher);
		searchInput.setOnEditorActionListener(new LabelEditorActionListener(this));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, ContentProvider.createUri(TagInfo.class, null), null, null, null, null);
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	public void fillLabels(Loader<Cursor> loader, Cursor cursor) {
		adapter.clear();
		// clear() has already notified; the adds below stay silent, and the notifyDataSetChanged
		// after the loop redraws once and turns automatic notification back on.
		adapter.setNotifyOnChange(false);
		// Each row's name becomes one grid cell, in cursor order, with duplicates kept.
		while (cursor.moveToNext()) {
			TagInfo tag = new TagInfo();
			tag.loadFromCursor(cursor);
			adapter.add(tag.name);
		}
		adapter.notifyDataSetChanged();
		// no local tags yet: ask the server once
		if (adapter.getCount() <= 0&&!tagsRequested) {
			NetworkRequest request = ApiRequests.createTagRequest(this, null);
			NetworkManager.getInstance(SelectOrEditLabelActivity.this).send(request);
			tagsRequested = true;
		}
	}

}
