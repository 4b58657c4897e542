/*
 * Lets the user tag food with labels typed into one text field in the form "#name  #name  #", and
 * shows stored tags from the TagInfo table in a grid. A CursorLoader over the ActiveAndroid
 * content provider feeds loadLabels, which refills the grid adapter. The labels list holds the
 * names entered so far, and refreshLabelText rebuilds the field's text from that list. onShare
 * parses the field again, rejects 20 or more labels, and otherwise reports an event and closes.
 */
package com.callarix.app.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import com.callarix.model.TagInfo;
import com.callarix.util.CommonUtils;
import com.callarix.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectLabelActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	protected static final String TAG = SelectLabelActivity.class.getSimpleName();

	/**
	 * Kept in a field so that refreshLabelText can detach this same instance and reattach it
	 * around its own text changes.
	 */
	TextWatcher textWatcher = new LabelTextWatcher(this);
	EditText editText;
	private GridView gridView;

	LabelAdapter adapter;

	List<Label> labels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_label);
		this.editText = (EditText) this.findViewById(R.id.editText);
		this.gridView = (GridView) this.findViewById(R.id.grid_view);

		this.adapter = new LabelAdapter(this);
		this.gridView.setAdapter(adapter);

		this.labels = new ArrayList<SelectLabelActivity.Label>();
		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon, R.string.label_the_food, 0, R.string.post);

		bindListeners();

		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void finish() {
		Log.d(TAG, "finish");
		// Hides the keyboard bound to the field before the screen closes.
		KeyboardUtils.hideKeyboard(this, this.editText);
		super.finish();
	}

	@Override
	public void onShare() {
		String labelText = editText.getText().toString().trim();
		// For "#rice  #soup  #", split drops the trailing empty piece and returns "", "rice  ",
		// "soup  ". The empty leading piece is skipped and the rest are trimmed, which leaves two
		// labels.
		String[] labels = labelText.split("#");
		ArrayList<String> selectedLabels = new ArrayList<String>();
		for (int i = 0; i < labels.length; i++) {
			if (TextUtils.isEmpty(labels[i])) {
				continue;
			}
			selectedLabels.add(labels[i].trim());
		}

		// With twenty or more labels the screen stays open and shows a warning; with fewer it
		// reports event 16 and closes.
		if (selectedLabels.size() >= 20) {
			CommonUtils.showToast(this, R.string.selected_label_max_count);
		} else {
			ApiClient.reportEvent(this, 16);
			finish();
		}

	}

	private void bindListeners() {
		this.gridView.setOnItemClickListener(new LabelItemClickListener(this));
		this.gridView.setOnTouchListener(new LabelGridTouchListener(this));
		this.editText.addTextChangedListener(textWatcher);
		this.editText.setOnEditorActionListener(new LabelEditorActionListener(this));
	}

	final void addCurrentLabel() {
		String text = editText.getText().toString().trim();
		// Takes the text after the last '#', so "#rice  #so" gives "so". Text ending in '#' gives
		// an empty name, and nothing is added. A name already in the list is appended again.
		String labelName = text.substring(text.lastIndexOf("#") + 1);
		if (TextUtils.isEmpty(labelName)) {
			return;
		}
		Label label = new Label(labelName);
		label.selected = true;
		labels.add(label);
		refreshLabelText();
	}

	final void refreshLabelText() {
		// The watcher is removed while the text is replaced in code, so it does not react to this
		// change, and it is reattached afterwards.
		editText.removeTextChangedListener(textWatcher);
		StringBuilder sb = new StringBuilder();
		// With no labels the field becomes just "#". Each label adds its name plus "  #", so the
		// cursor ends up after a fresh '#', ready for the next name.
		sb.append("#");
		for (int i = 0; i < labels.size(); i++) {
			sb.append(labels.get(i).name).append("  #");
		}
		editText.setText(sb.toString());
		editText.setSelection(editText.getText().length());
		editText.addTextChangedListener(textWatcher);
	}

	public void onInputClick(View v) {
		// An empty field is refilled from the labels list. Otherwise the cursor moves to the end,
		// so typing continues after the last '#'.
		if (editText.getText().length() == 0) {
			refreshLabelText();
		} else {
			editText.setSelection(editText.getText().length());
		}
	}

	class LabelAdapter extends ArrayAdapter<Label> {

		private LayoutInflater inflater;

		public LabelAdapter(Context context) {
			super(context, 0);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LabelViewHolder holder = null;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.adapter_select_label, parent, false);
				holder = new LabelViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.label_name);
				convertView.setTag(holder);
			} else {
				holder = (LabelViewHolder) convertView.getTag();
			}
			Label label = getItem(position);
			holder.text.setText(label.name);
			if (!label.selected) {
				holder.text.setBackgroundResource(R.drawable.selector_label_bg);
			} else {
				holder.text.setBackgroundResource(R.drawable.selector_label_bg2);
			}
			return convertView;
		}
	}

	class LabelViewHolder {
		TextView text;
	}

	class Label {
		String name;
		boolean selected;

		public Label(String name) {
			this.name = name;
			this.selected = false;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, ContentProvider.createUri(TagInfo.class, null), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		loadLabels(loader, data);
	}

	public void loadLabels(Loader<Cursor> loader, Cursor data) {
		adapter.clear();
		// clear still sends its own notification. Turning notification off afterwards batches the
		// adds into the single notifyDataSetChanged call below, which also turns automatic
		// notification back on.
		adapter.setNotifyOnChange(false);
		while (data.moveToNext()) {
			TagInfo tagInfo = new TagInfo();
			tagInfo.loadFromCursor(data);
			Label label = new Label(tagInfo.name);
			adapter.add(label);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
