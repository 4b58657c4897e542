/*
 * Runs a screen for editing one tag's name, hint, price and one of four rating levels. It fills
 * the fields from an optional incoming TagDataEntity. The four rating images act as a
 * single-choice group: the chosen image is disabled and held in currentChecked, and picking
 * another re-enables the previous one. For the three inputs, the focused field's parent container
 * and that container's first child are enabled, and the previously focused one's are disabled,
 * tracked through the shared parent field. The finish action runs confirmTag to create or update
 * the entity, returns it under "pig_tag" only when its visible tag count is positive, and closes.
 */
package com.callarix.app.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.tags.EditTagUtil;
import com.callarix.app.widget.tags.TagDataEntity;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PublicUtil;

public class EditTagActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

	private ImageView item_poor;// 差评
	private ImageView item_general;// 一般
	private ImageView item_nice;// 推荐
	private ImageView item_best;// 强推
	private LinearLayout mContentLayout;
	private EditText name_input;
	private EditText hint_input;
	private EditText price_input;
	/**
	 * Container of the input currently highlighted. It is overwritten by every losePointView(View)
	 * and gainPointView call, so losePointView() always acts on the most recent one.
	 */
	private ViewGroup parent;
	/**
	 * Selected rating image; selection is shown by disabling it. Null means nothing is chosen yet,
	 * and confirmTag then falls back to item_general.
	 */
	private View currentChecked;
	
	/**
	 * Null when no "tag" extra was passed; confirmTag then creates a new entity instead of
	 * updating this one.
	 */
	private TagDataEntity tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_tag_activity);
		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE)
				.leftIcon(R.drawable.ico_back_light)
				.title(R.string.editTag_title).rightText(R.string.action_finish)
				.build();

		mContentLayout = (LinearLayout) findViewById(R.id.edit_tag_content);
		// Tapping the empty content area hides the keyboard.
		mContentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodUtils.hideInputMethod(EditTagActivity.this, v);
			}
		});
		tag = getIntent().getParcelableExtra("tag");
		
		item_poor = (ImageView) findViewById(R.id.item_poor);
		item_poor.setOnClickListener(this);
		item_general = (ImageView) findViewById(R.id.item_general);
		item_general.setOnClickListener(this);
		item_nice = (ImageView) findViewById(R.id.item_nice);
		item_nice.setOnClickListener(this);
		item_best = (ImageView) findViewById(R.id.item_best);
		item_best.setOnClickListener(this);
		name_input = (EditText) findViewById(R.id.name_input);
		hint_input = (EditText) findViewById(R.id.hint_input);
		price_input = (EditText) findViewById(R.id.price_input);
		
		name_input.setOnFocusChangeListener(this);
		hint_input.setOnFocusChangeListener(this);
		price_input.setOnFocusChangeListener(this);
		price_input.addTextChangedListener(priceWatcher);
		
		// Starts with the price and hint containers disabled. Each call overwrites parent, and
		// gainPointView then leaves parent pointing at the name container.
		losePointView(price_input);
		losePointView(hint_input);
		
		gainPointView(name_input);
		name_input.setFocusableInTouchMode(true);
		// Focusing name fires onFocusChange, which disables and re-enables the name container; the
		// end state is unchanged.
		name_input.requestFocus();
		
		updateData();
	}

    /**
     * No-op while parent is null. onFocusChange must call this before gainPointView, because
     * gainPointView overwrites parent with the new container.
     */
    private void losePointView() {
		if (parent != null) {
			parent.setEnabled(false);
			parent.getChildAt(0).setEnabled(false);
		}
    }

    private void losePointView(View v) {
		parent = (ViewGroup) v.getParent();
		losePointView();
    }

    /**
     * Assumes v's parent is a ViewGroup with at least one child, as the index-0 lookup requires.
     */
    private void gainPointView(View v) {
		parent = (ViewGroup) v.getParent();
		parent.setEnabled(true);
		parent.getChildAt(0).setEnabled(true);
    }
    
    /**
     * Copies only non-empty name and hint and a positive price, so a price of 0 leaves the field
     * blank. A support type matching none of the four constants leaves every rating image
     * unselected.
     */
    private void updateData(){
		if (tag != null) {
			if (!TextUtils.isEmpty(tag.getName())) {
				name_input.setText(tag.getName());
			}

			if (!TextUtils.isEmpty(tag.getHint())) {
				hint_input.setText(tag.getHint());
			}

			if (tag.getPrice() > 0) {
				price_input.setText(EditTagUtil.convertPicTagPrice(tag.getPrice()));
			}
			if (tag.getSupport_type() == TagDataEntity.SUPPORT_POOR) {
				if (currentChecked != null) {
					currentChecked.setEnabled(true);
				}
				item_poor.setEnabled(false);
				currentChecked = item_poor;
			} else if (tag.getSupport_type() == TagDataEntity.SUPPORT_GENERAL) {
				if (currentChecked != null) {
					currentChecked.setEnabled(true);
				}
				item_general.setEnabled(false);
				currentChecked = item_general;
			} else if (tag.getSupport_type() == TagDataEntity.SUPPORT_NICE) {
				if (currentChecked != null) {
					currentChecked.setEnabled(true);
				}
				item_nice.setEnabled(false);
				currentChecked = item_nice;
			} else if (tag.getSupport_type() == TagDataEntity.SUPPORT_BEST) {
				if (currentChecked != null) {
					currentChecked.setEnabled(true);
				}
				item_best.setEnabled(false);
				currentChecked = item_best;
			}
		}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus loss is ignored, because the next gain disables the previous container through
		// losePointView().
		if (hasFocus
				&& (v == name_input || v == hint_input || v == price_input)) {
			losePointView();
			gainPointView(v);
		}
	}

	@Override
	public void onRightActionClick() {		
		super.onRightActionClick();		
		// confirmTag always leaves tag non-null, so the count check below is safe.
		confirmTag();		
        // With no visible tags, no result is set before finishing.
        if(tag.getVisibleTagCount() > 0) {
            Intent intent = new Intent();
            intent.putExtra("pig_tag", tag);
            setResult(RESULT_OK, intent);
        }
		finish();
	}

	@Override
	public void onClick(View v) {
		
		// Only the four rating images register this listener, so it re-enables the old choice and
		// disables the new one like a radio group.
		if (currentChecked != null) {
			currentChecked.setEnabled(true);
		}
		v.setEnabled(false);
		currentChecked = v;
	}
	

	/**
	 * Calling setText inside onTextChanged re-enters this watcher with the corrected text, which
	 * then passes the checks unchanged.
	 */
	private TextWatcher priceWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 限制小数只能输入一位
			if (s.toString().contains(".")) {
				// Example: "12.34" has its dot at index 2, and 5 - 1 - 2 = 2 > 1, so it is cut to
				// subSequence(0, 4) = "12.3" with the cursor moved to the end.
				if (s.length() - 1 - s.toString().indexOf(".") > 1) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
					price_input.setText(s);
					price_input.setSelection(s.length());
				}
			}
			// 第一位为小数点时前面补0
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				price_input.setText(s);
				price_input.setSelection(2);
			}
			// 以0开头时第二位只能是小数点
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					price_input.setText(s.subSequence(0, 1));
					price_input.setSelection(1);
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

    /**
     * Empty name or hint is stored as null. An empty price, or one that is just ".", stays 0;
     * otherwise PublicUtil.priceParseToLong parses it.
     */
    private void confirmTag() {
		String name = null;
		if (name_input.getText().toString().length() > 0) {
			name = name_input.getText().toString();
		}
		String hint = null;
		if (hint_input.getText().toString().length() > 0) {
			hint = hint_input.getText().toString();

		}
		long price = 0;
		if (!TextUtils.isEmpty(price_input.getText().toString())) {
			if (!price_input.getText().toString().trim().equals(".")) {
				price = PublicUtil.priceParseToLong((price_input.getText().toString()));
			}
		}
		if (currentChecked == null) {
			// Also records the fallback as the current selection.
			currentChecked = item_general;
		}
		// This initial value is kept only if the selected view's id matches none of the cases.
		long support_type = TagDataEntity.SUPPORT_NICE;
		switch (currentChecked.getId()) {
		case R.id.item_poor:
			support_type = TagDataEntity.SUPPORT_POOR;
			break;
		case R.id.item_general:
			support_type = TagDataEntity.SUPPORT_GENERAL;
			break;
		case R.id.item_nice:
			support_type = TagDataEntity.SUPPORT_NICE;
			break;
		case R.id.item_best:
			support_type = TagDataEntity.SUPPORT_BEST;
			break;

		default:
			break;
		}
		
		if (tag == null) {
            // The new entity gets null as its first argument. Otherwise the incoming object is
            // updated in place, so the same instance is returned.
            tag = new TagDataEntity(null, support_type, name, hint, price);
		} else {
			tag.update(support_type, name, hint, price);
		}
    }
}
