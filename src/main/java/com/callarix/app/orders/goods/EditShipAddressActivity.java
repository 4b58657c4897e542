/*
 * Lets the user enter or edit a shipping address, sends it to the server and returns the saved
 * address to the caller. onCreate reads the address and action from the intent and fills the form
 * from them. It also wires the region text to a city picker, whose callback writes the city into
 * mAddress. The title bar's right action runs saveAddress, which validates the form, copies it
 * into mAddress and sends an add or change request. Only a zero status in SaveAddressListener sets
 * RESULT_OK with the address and closes the screen.
 */
package com.callarix.app.orders.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.picker.areapicker.ThreeCityPicker;
import com.callarix.app.widget.popup.SelectThreeCityPopWindow;
import com.callarix.config.Profile;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.net.request.shop.EditShipAddressRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.pb.SollanorMall;
import com.callarix.util.PublicUtil;
import com.callarix.util.ShipAddressUtil;

/**
 * 编辑收货地址
 */
public class EditShipAddressActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The address being edited, never null after onCreate; its cityId and cityName come only from
     * the intent or the picker callback, never from the text fields.
     */
    private ConsigneesAddress mAddress;

    /**
     * Chooses the operation in saveAddress: 2 sends a change, and any other value, including the
     * default 1, sends an add.
     */
    private int mAction;

    /**
     * The last save request sent, kept so a repeated save or onDestroy can cancel it.
     */
    private EditShipAddressRequest mShipRequest;

    private View mainView;

    private EditText name;

    private EditText mobile;

    private TextView base_address;

    private EditText detail_address;

    private SelectThreeCityPopWindow pop_selectCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ship_address);

        mTitleBar = new TitleBar.Builder(this,
                BaseActivity.ActionBarStyle.WHITE).leftIcon(R.drawable.ico_back_light)
                .title(R.string.edit_ship_address_title)
                .rightText(R.string.save).build();

        // A missing extra starts from an empty address, so the same screen serves for creating
        // one.
        mAddress = (ConsigneesAddress) getIntent().getSerializableExtra(
                ShipAddressUtil.KEY_ADDRESS);
        if (mAddress == null) {
            mAddress = new ConsigneesAddress();
        }
        mAction = getIntent().getIntExtra(ShipAddressUtil.KEY_ACTION, 1);

        mainView = findViewById(R.id.mainView);
        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        base_address = (TextView) findViewById(R.id.base_address);
        detail_address = (EditText) findViewById(R.id.detail_address);

        pop_selectCity = new SelectThreeCityPopWindow(this);
        base_address.setOnClickListener(this);

        initListener();
        initData();
    }

    private void initListener() {
        pop_selectCity
                .setOnSelectFinishListener(new SelectThreeCityPopWindow.OnSelectFinishListener() {
                    @Override
                    public void finish(ThreeCityPicker.AreaInfo areaInfo) {
                        pop_selectCity.dismiss();
                        // cityId and cityName are copied from the picker; the region check later reads the
                        // text shown in base_address.
                        mAddress.cityId = areaInfo.areaId;
                        mAddress.cityName = areaInfo.areas;
                        base_address.setText(areaInfo.areas);
                    }
                });
    }

    private void initData() {
        if (mAddress != null) {
            name.setText(mAddress.addressee);
            mobile.setText(mAddress.telephone);
            base_address.setText(mAddress.cityName);
            detail_address.setText(mAddress.address);
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure, showing its toast and focusing
     * that field; the region failure only toasts, because that field is filled by the picker. The
     * mobile needs an optional 0, a listed prefix, then 8 digits: 13812345678 passes via 13[0-9],
     * 014712345678 passes via 0 and 14[57], 16012345678 fails.
     */
    private boolean isInputValid() {
        boolean isValid = false;

        if (TextUtils.isEmpty(name.getText().toString())) {
            PublicUtil.showToast(this, R.string.edit_address_error_name_empty);
            name.requestFocus();
        } else if (TextUtils.isEmpty(mobile.getText().toString())
                || !mobile.getText()
                .toString()
                .matches(
                        "^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
            PublicUtil.showToast(this, R.string.edit_address_error_mobile);
            mobile.requestFocus();
        } else if (TextUtils.isEmpty(base_address.getText().toString())) {
            PublicUtil.showToast(this, R.string.edit_address_error_region);
        } else if (TextUtils.isEmpty(detail_address.getText().toString())) {
            PublicUtil.showToast(this, R.string.edit_address_error_detail);
            detail_address.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Copies the typed name, phone and detail plus the current user's id; region fields are not
     * touched because the picker already stored them.
     */
    private void setAddressToData() {
        mAddress.userId = Profile.getUserId(this);
        mAddress.addressee = name.getText().toString();
        mAddress.telephone = mobile.getText().toString();
        mAddress.address = detail_address.getText().toString();
        mAddress.zipcode = "";
    }

    /**
     * Does nothing when validation fails; otherwise cancels any earlier save still pending, fills
     * mAddress and sends it with the operation picked from mAction.
     */
    private void saveAddress(final boolean isSetToDefault) {
        if (isInputValid()) {
            if (mShipRequest != null) {
                mShipRequest.cancel();
            }
            mAddress.isDefault = isSetToDefault;
            setAddressToData();
            getLoadingDialog().setMsg(R.string.load_submit);
            getLoadingDialog().show();

            SollanorMall.SHIPADDROP op = SollanorMall.SHIPADDROP.E_SADDROP_ADD;
            if (mAction == 2) {
                op = SollanorMall.SHIPADDROP.E_SADDROP_CHG;
            }

            mShipRequest = new EditShipAddressRequest(op,
                    new SaveAddressListener());
            mShipRequest.setConsigneesAddress(mAddress);
            SollaNorApplication.getRequestQueue().add(mShipRequest);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == base_address) {
            pop_selectCity.show(mainView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShipRequest != null) {
            mShipRequest.cancel();
        }
    }

    /**
     * Closes the loading dialog on every response; a non-zero status leaves the form as typed,
     * while zero hands the saved address back under KEY_ADDRESS.
     */
    class SaveAddressListener implements
            Response.Listener<SollanorMall.SCEditShipAddressRet> {

        @Override
        public void onResponse(int statusCode,
                               SollanorMall.SCEditShipAddressRet response) {
            getLoadingDialog().cancel();
            if (statusCode == 0) {
                Intent data = new Intent();
                data.putExtra(ShipAddressUtil.KEY_ADDRESS, mAddress);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Saving from the title bar always passes false, so addresses saved here are sent with
     * isDefault false.
     */
    @Override
    public void onRightActionClick() {
        super.onRightActionClick();
        saveAddress(false);
    }

}
