/*
 * Collects a food name for a picture tag and passes it on to EditPictureActivity. onCreate shows
 * the keyboard, limits input to 14 characters through LengthLimitFilter, and reads the tag
 * position from the posx and posy extras, defaulting to 0. onConfirm rejects a blank name with a
 * toast. Otherwise it builds a type-1 PicTag, sends its bytes as the pig_tag extra and finishes.
 * finish hides the keyboard first.
 */
package com.callarix.app.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.pb.SollanorProto;
import com.callarix.util.DensityUtil;
import com.callarix.util.KeyboardUtil;
import com.callarix.util.LengthLimitFilter;

/**
 * 输入美食名称标签的页面
 * @see EditPictureActivity
 */
public class EditFoodNameActivity extends BaseActivity {
    // 输入名称的输入框
    private EditText nameInput;
    // 标签的横轴位置
    private float posX;
    // 标签的纵轴位置
    private float posY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_food_name);
        this.setupTitleBar(TitleStyle.WHITE, R.drawable.ico_back_light, R.string.add_food_name, 0, R.string.confirm);
        nameInput = (EditText) findViewById(R.id.name);
        KeyboardUtil.showKeyboard(this);

        // The limit 14 appears in both the message and the filter, so both must change together.
        String errorToast = getString(R.string.input_out_of_range, "美食名", "14");
        nameInput.setFilters(new InputFilter[] { new LengthLimitFilter(this, errorToast, 14) });
        posX = getIntent().getFloatExtra("posx", 0);
        posY = getIntent().getFloatExtra("posy", 0);
    }

    @Override
    public void finish() {
        // Hiding the keyboard here covers every exit, including the finish call at the end of
        // onConfirm.
        KeyboardUtil.hideKeyboard(this, nameInput);
        super.finish();
    }

    /**
     * 点击确认添加标签，进入标签编辑页面
     */
    @Override
    public void onConfirm() {
        // The text is trimmed first, so input of only spaces counts as empty and gets the toast.
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            DensityUtil.showToast(this, R.string.not_input_food_name);
        } else {
            // The position fields keep the values read in onCreate, or 0 when the extras were
            // missing.
            SollanorProto.PicTag tag = SollanorProto.PicTag.newBuilder().setType(1).setName(name).setPosX(posX).setPosY(posY).build();
            Intent intent = new Intent();
            intent.putExtra("pig_tag", tag.toByteArray());
            intent.setClass(this, EditPictureActivity.class);
            startActivity(intent);
            finish();
        }

    }
}
