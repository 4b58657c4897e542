/*
 * Collects a price for a picture tag: the user types an amount, can swap the currency through
 * SelectCurrencyActivity, and confirming packs the amount, currency id and the position from the
 * launching intent into a PicTag proto handed to EditPictureActivity. The currency label's text is
 * the only state carried from the picker to the confirm step, and request code 100 links the
 * picker launch to its result.
 */
package com.callarix.app.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.pb.SollanorProto;
import com.callarix.util.CurrencyUtil;
import com.callarix.util.DensityUtil;
import com.callarix.util.KeyboardUtil;
import com.callarix.util.LengthLimitFilter;

/**
 * 为图片添加标签
 *
 */
public class EditPriceActivity extends BaseActivity{
	private static final String TAG = EditPriceActivity.class.getSimpleName();
	private float posX, posY;
	
	private TextView currencyView;
	private EditText priceInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_price);
		initTitleBar(TitleStyle.WHITE, R.drawable.ico_back_light, R.string.add_price_label, 0, R.string.confirm);
		
		currencyView = (TextView) findViewById(R.id.currency);
		priceInput = (EditText) findViewById(R.id.price);
		// onConfirm maps whatever text this view holds to an id through CurrencyUtil, so a name
		// returned by the picker flows straight into the tag.
		currencyView.setText("人民币");
		priceInput.setFilters(new InputFilter[]{new LengthLimitFilter(this, 
				getString(R.string.price_max_count_wording), 9)});
		// Both coordinates default to 0 when the launching intent omits them, and they are copied
		// unchanged into the tag.
		posX = getIntent().getFloatExtra("posx", 0);
		posY = getIntent().getFloatExtra("posy", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		KeyboardUtil.showKeyboard(this);
		// Puts the cursor after any existing text so that typing appends.
		priceInput.setSelection(priceInput.length());
	}

	@Override
	public void finish() {
		super.finish();
		KeyboardUtil.hideKeyboard(this, priceInput);
	}

	@Override
	public void onConfirm(){
		String priceVal = priceInput.getText().toString();
		if(TextUtils.isEmpty(priceVal))
		{
			DensityUtil.showToast(this, R.string.not_input_price);
			return;
		} 
		else if(".".equals(priceVal))
		{
		    // A lone decimal point ends the confirm silently, unlike empty input, which gets a
		    // toast.
		    return;
		}
		
		Intent picEdit = new Intent();
		int currencyVal = CurrencyUtil.getCurrencyId(currencyView.getText().toString()); 
		SollanorProto.PicTag price = SollanorProto.PicTag.newBuilder().setCurrency(currencyVal) // 货币单位
				.setType(2) // 标签类型：价格
				.setVal(DensityUtil.parsePrice(priceVal).longValue())
				.setPosX(posX).setPosY(posY).build();
		Log.d(TAG, "price:" + price.getVal());
		// The tag travels as serialized proto bytes under this key; a new EditPictureActivity is
		// started and this screen finishes rather than returning a result.
		picEdit.putExtra("pig_tag", price.toByteArray());
		
		picEdit.setClass(EditPriceActivity.this, EditPictureActivity.class);
		startActivity(picEdit);
        finish();
	}

	public void onSelectCurrencyClick(View view)
	{
		Intent intent = new Intent(this, SelectCurrencyActivity.class);
		startActivityForResult(intent, 100);
		
		KeyboardUtil.hideKeyboard(this, priceInput);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes or a cancelled picker leave the current currency text unchanged.
		if(requestCode == 100 && resultCode == RESULT_OK)
		{
			String currency = data.getStringExtra("currency");
			currencyView.setText(currency);
		}
	}
	
}
