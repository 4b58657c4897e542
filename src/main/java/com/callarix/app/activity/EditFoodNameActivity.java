/*
 * Asks for a food name and returns it as a type-1 picture tag placed at the posx/posy coordinates
 * given by the caller. The keyboard opens in onCreate and is hidden in finish, which covers every
 * way out, including a successful confirm.
 */
package com.callarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.callarix.R;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CommonUtils;
import com.callarix.util.KeyboardUtils;
import com.callarix.util.MaxLengthFilter;

public class EditFoodNameActivity extends BaseActivity {
	/**
	 * Tag position taken from the launching intent, or 0 when an extra is missing.
	 */
	private float posX, posY;
    private EditText nameEdit ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_food_name);
		
		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon, R.string.add_food_name,
	                0, R.string.confirm);
		nameEdit = (EditText) findViewById(R.id.name);
		KeyboardUtils.showKeyboard(this);
        // 限制输入最大字符数
        String hint = getString(R.string.input_out_of_range, "美食名", "14");
        // MaxLengthFilter caps the name at 14 characters and is given a hint built with the same
        // limit.
        nameEdit.setFilters(new InputFilter[]{
                new MaxLengthFilter(this, hint, 14)
        });
		
		Intent intent = getIntent();
		posX = intent.getFloatExtra("posx", 0);
		posY = intent.getFloatExtra("posy", 0);
	}
	@Override
	public void finish() {
		KeyboardUtils.hideKeyboard(this, nameEdit);
		super.finish();
	}
	@Override
	public void onShare() {
		String foodName = nameEdit.getText().toString().trim();
		// A name made only of spaces trims to empty and is refused with a toast.
		if(TextUtils.isEmpty(foodName)){
			CommonUtils.showToast(this, R.string.not_input_food_name);
			return;
		}
		SollanorProto.PicTag picTag = SollanorProto.PicTag.newBuilder()
                .setType(1)
                .setName(foodName)
                .setPosX(posX)
                .setPosY(posY)
                .build();
        Intent intent = new Intent();
        // The tag travels as protobuf bytes under pig_tag with RESULT_OK.
        intent.putExtra("pig_tag", picTag.toByteArray());
        setResult(RESULT_OK, intent);
        finish();
	}
	
}
