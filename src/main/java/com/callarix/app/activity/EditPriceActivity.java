/*
 * Collects a price for an image tag and returns it to the caller as a serialized PicTag. The
 * currency label can be replaced by the result of SelectCurrencyActivity. onShare converts that
 * label to a currency code, builds the tag from the parsed price and the position taken from the
 * intent, and finishes with RESULT_OK.
 */
package com.callarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.pb.SollanorProto.PicTag;
import com.callarix.util.CommonUtils;
import com.callarix.util.CurrencyUtils;
import com.callarix.util.KeyboardUtils;
import com.callarix.util.MaxLengthFilter;

public class EditPriceActivity extends BaseActivity {
    private static final String TAG = EditPriceActivity.class.getSimpleName();
    private TextView currencyView;// 货币名称
    private EditText priceInput;// 价格
    private float posX;
    private float posY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_price);

        setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon,
                R.string.add_price_label, 0, R.string.confirm);

        currencyView = (TextView) findViewById(R.id.currency);
        priceInput = (EditText) findViewById(R.id.price);

        currencyView.setText("人民币");
        // MaxLengthFilter is given the limit 9 and a wording string for the price field.
        priceInput.setFilters(new InputFilter[] { new MaxLengthFilter(this,
                this.getString(R.string.price_max_count_wording), 9) });

        // Both positions default to 0 when the caller sends none.
        posX = getIntent().getFloatExtra("posx", 0);
        posY = getIntent().getFloatExtra("posy", 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyboardUtils.showKeyboard(this);
        // Places the cursor after any existing text each time the screen resumes.
        priceInput.setSelection(priceInput.length());
    }

    @Override
    public void finish() {
        // Hiding the keyboard inside finish covers onShare's exit and any other call to finish.
        super.finish();
        KeyboardUtils.hideKeyboard(this, priceInput);
    }

    @Override
    public void onShare() {
        String value = priceInput.getText().toString();
        if (TextUtils.isEmpty(value)) {
            CommonUtils.showToast(this, R.string.not_input_price);
            return;
        }

        // A lone decimal point has no number in it, so it is ignored without a message.
        if (".".equals(value)) {
            return;
        }

        Intent intent = new Intent();
        int currency = CurrencyUtils.getCurrencyCode(currencyView.getText().toString());
        // The type is set to 2 and the value is the parsed price as a long. The bytes go under
        // "pig_tag", the key EditPictureActivity reads back.
        PicTag tag = PicTag.newBuilder().setCurrency(currency).setType(2).setVal(CommonUtils.parsePrice(value).longValue()).setPosx(posX).setPosy(posY).build();
        Log.d(TAG, "price:" + tag.getVal());
        intent.putExtra("pig_tag", tag.toByteArray());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onSelectCurrencyClick(View v) {
        Intent intent = new Intent(this, SelectCurrencyActivity.class);
        // Request code 100 matches the check in onActivityResult, and the keyboard is hidden while
        // the currency list is shown.
        startActivityForResult(intent, 100);
        KeyboardUtils.hideKeyboard(this, priceInput);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String currency = data.getStringExtra("currency");
            currencyView.setText(currency);
        }
    }

}
