/*
 * Lets the user pick or type a text label for a picture and forwards it as a type-3 PicTag, with
 * the position from the launching intent, to EditPictureActivity. Suggested labels come from a
 * CursorLoader over the TagsForPost table; when the loaded list is empty, a TagsFetcher request is
 * queued once, guarded by tagsLoaded. onStop cancels that request and clears the flag, so
 * onRestart queues it again while the list is still empty. Typed and tapped labels both go through
 * submitLabel, which applies the same emptiness and pattern checks.
 */
package com.callarix.app.post;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.model.TagsForPost;
import com.callarix.net.request.TagsFetcher;
import com.callarix.pb.SollanorProto;
import com.callarix.util.DensityUtil;
import com.callarix.util.KeyboardUtil;
import com.callarix.util.LengthLimitFilter;

import java.util.regex.Pattern;

/**
 * label : 为食物定制一个标签
 *
 */
public class SelectOrEditLabelActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	protected static final String TAG = SelectOrEditLabelActivity.class.getSimpleName();
	private GridView gridView;
	private LabelAdapter labelAdapter;
	private float posX, posY;

	private boolean tagsLoaded = false;
	private TagsFetcher tagsFetcher;

	EditText inputEdit;
	Pattern labelPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_label);
		initTitleBar(TitleStyle.WHITE, R.drawable.ico_back_light, R.string.label_the_food, 0, R.string.confirm);

		inputEdit = (EditText) findViewById(R.id.editText);
		gridView = (GridView) findViewById(R.id.grid_view);
		labelAdapter = new LabelAdapter(this);
		gridView.setAdapter(labelAdapter);
		posX = getIntent().getFloatExtra("posx", 0);
		posY = getIntent().getFloatExtra("posy", 0);

		String msg = getString(R.string.input_out_of_range, "标签", "14");
		// The filter gets the limit 14 and a message built from the same number, so changing one
		// means changing both.
		inputEdit.setFilters(new InputFilter[] { new LengthLimitFilter(this, msg, 14) });

		// Accepts one or more characters taken only from the CJK range, letters, digits and
		// underscore; spaces and punctuation fail, e.g. "rice bowl" is rejected while "rice_bowl"
		// passes.
		labelPattern = Pattern.compile("^[一-龥_a-zA-Z0-9]+$");

		// Confirm stays disabled until textWatcher sees non-blank text.
		titleBar.setRightEnabled(false);

		bindListeners();
		// Loader id 0 with this activity as its callbacks; results arrive in onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void finish()
	{
		Log.d(TAG, "finish");
		// Runs for both submit paths, since submitLabel ends with finish.
		KeyboardUtil.hideKeyboard(this, inputEdit);
		super.finish();
	}

	@Override
	public void onConfirm()
	{
		// Trimming here keeps leading and trailing spaces away from the pattern check, but inner
		// spaces still fail it.
		String label = inputEdit.getText().toString().trim();
		submitLabel(label);
	}

	final void submitLabel(String label)
	{
		// Empty input returns without feedback; from onConfirm this is normally prevented by the
		// disabled confirm button.
		if (TextUtils.isEmpty(label)) return;

		if (!labelPattern.matcher(label).matches())
		{
			DensityUtil.showToast(getApplicationContext(), R.string.not_allow_special_character);
			return;
		}

		// 标签类型：文字标签
		SollanorProto.PicTag pToApp = SollanorProto.PicTag.newBuilder().setType(3).setName(label).setPosX(posX).setPosY(posY).build();

		Intent picEdit = new Intent();
		picEdit.putExtra("pig_tag", pToApp.toByteArray());
		picEdit.setClass(SelectOrEditLabelActivity.this, EditPictureActivity.class);
		startActivity(picEdit);
		finish();
	}

	private void bindListeners()
	{
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id)
			{
				// Grid names are not trimmed but still face the pattern, so a stored name
				// containing a space produces the special-character toast instead of a tag.
				String tagName = (String) adapterView.getItemAtPosition(position);
				submitLabel(tagName);
			}
		});

		gridView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				KeyboardUtil.hideKeyboard(SelectOrEditLabelActivity.this, inputEdit);
				// Returning false leaves the touch to the grid, so scrolling and item clicks still
				// work.
				return false;
			}
		});

		// Java + Regex稍微看了下说明，记录下
		// []([]中的内容只能选其中一个);
		// \w 和 a-z,A-Z,0-9, _是等价的, 所以不能匹配空格还有其他类似的字符
		// \u4e00-\u9fa5 是匹配所有的汉字

		inputEdit.addTextChangedListener(textWatcher);

		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int event, KeyEvent keyEvent)
			{
				if (event == EditorInfo.IME_ACTION_DONE)
				{
					// hide keyboard
					KeyboardUtil.hideKeyboard(SelectOrEditLabelActivity.this, inputEdit);
					// Consuming Done keeps the editor's default action from running; other actions
					// fall through.
					return true;
				}
				return false;
			}

		});
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Cancelling also clears tagsLoaded; without that, neither onRestart nor onLoadFinished
		// would ever queue a new fetch.
		if (tagsFetcher != null)
		{
			tagsFetcher.cancel();
			tagsLoaded = false;
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Restarts the fetch cancelled in onStop if no tags have arrived yet.
		if (labelAdapter.getCount() <= 0 && !tagsLoaded)
		{
			tagsFetcher = new TagsFetcher(getApplicationContext());
			SollaNorApplication.getInstance().addRequest(tagsFetcher);
			tagsLoaded = true;
		}
	}

	class LabelViewHolder {
		TextView labelName;
	}

	class LabelAdapter extends ArrayAdapter<String>
	{
		private LayoutInflater inflater;

		public LabelAdapter(Context context)
		{
			super(context, 0);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LabelViewHolder holder = null;
			if (convertView == null)
			{
				// Passing the parent with attachToRoot false applies the row's XML layout
				// parameters without adding the row to the grid.
				convertView = inflater.inflate(R.layout.adapter_select_label, parent, false);
				holder = new LabelViewHolder();

				holder.labelName = (TextView) convertView.findViewById(R.id.label_name);

				convertView.setTag(holder);
			}
			else
			{
				holder = (LabelViewHolder) convertView.getTag();
			}

			String label = getItem(position);
			holder.labelName.setText(label);
			return convertView;
		}
	};

	TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// 有输入时才允许确认
			titleBar.setRightEnabled(!TextUtils.isEmpty(s.toString().trim()));
		}
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Queries every row of the TagsForPost table, with no projection, selection or sort order.
		return new CursorLoader(this, ContentProvider.createUri(TagsForPost.class, null), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		labelAdapter.clear();
		// clear() has already notified with the list empty; turning notification off keeps each
		// add from redrawing, and notifyDataSetChanged below redraws once and turns notification
		// back on.
		labelAdapter.setNotifyOnChange(false);
		// 重新投递的游标可能已在末尾
		data.moveToPosition(-1);
		// Row -1 is before the first row, so this loop visits every row starting from the first.
		while (data.moveToNext())
		{
			TagsForPost t2p = new TagsForPost();
			t2p.loadFromCursor(data);
			labelAdapter.add(t2p.name);
		}
		labelAdapter.notifyDataSetChanged();
		// start network loader
		if (labelAdapter.getCount() <= 0 && !tagsLoaded)
		{
			// Reached only when the table had no rows and no fetch is marked as queued, e.g. a
			// first launch with an empty table queues one fetch even if the loader delivers again.
			tagsFetcher = new TagsFetcher(getApplicationContext());
			SollaNorApplication.getInstance().addRequest(tagsFetcher);
			tagsLoaded = true;
		}
	}

	/**
	 * The adapter holds copied names rather than the cursor, so nothing needs releasing when the
	 * cursor goes away.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}

}
