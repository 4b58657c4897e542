/*
 * Collects a new recipient's name, phone, region and street address, then asks the server to
 * settle the order price for that address and hands the result to a callback. The phone field is
 * prefilled from the stored user record. The region comes from a three-level city picker popup
 * that reports back through finish(). Pressing save runs verifyInput(), which builds
 * mConsigneesAddress only when every field passes; doSettleCounts() then queues a settle request
 * while a loading dialog is shown. The constructor casts the context to Activity to find the
 * popup's anchor, so the card must be built with an Activity context.
 */
package com.callarix.app.orders.goods.card.confirmorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.orders.callback.SettleAccountsCallback;
import com.callarix.app.widget.picker.areapicker.ThreeCityPicker;
import com.callarix.app.widget.popup.SelectThreeCityPopWindow;
import com.callarix.config.Profile;
import com.callarix.model.UserInfo;
import com.callarix.model.shop.ConsigneesAddress;
import com.callarix.model.shop.SettleAccounts;
import com.callarix.net.request.shop.EditShipAddressRequest;
import com.callarix.net.request.shop.SettleAccountsRequest;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.pb.SollanorMall;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PublicUtil;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * 类名称：EditConsigneesAddressCard
 * 类描述：编辑收获地址信息
 */
public class EditConsigneesAddressCard extends Card implements
 View.OnClickListener,
        SelectThreeCityPopWindow.OnSelectFinishListener {

    /**
     * Bound in setupInnerViewElements; null until the card's views have been inflated.
     */
    private EditText mNameET;
    private EditText mPhoneET;
    private TextView mAddressTV;
    private EditText mDetailAddressET;
    private Button mSaveButton;

    /**
     * Hold the most recent request of each kind. A new request cancels the previous one before it
     * is queued, and the getters return them, or null if none was made.
     */
    private EditShipAddressRequest mShipAddressRequest;
    private SettleAccountsRequest mSettleAccountsRequest;

    /**
     * Replaced by a fresh object on every successful verifyInput(); null before the first one.
     */
    private ConsigneesAddress mConsigneesAddress;
    private final SettleAccountsCallback mSettleAccountsCallback;
    private ProgressDialog mLoadingDialog;

    /**
     * The region text and id are set only by finish(). An empty region text makes verifyInput()
     * reject the form.
     */
    private String pro_city_region;
    private int regionId;

    private SelectThreeCityPopWindow selectThreeCityPopWindow;

    private View mRootView;
    /**
     * Stays empty unless a stored UserInfo exists for the current user id, so the phone field
     * starts blank for unknown users.
     */
    private String telephone = "";

    public EditConsigneesAddressCard(Context context,
            SettleAccountsCallback cb) {
        super(context, R.layout.card_edit_consignees_address);
        mSettleAccountsCallback = cb;

        selectThreeCityPopWindow = new SelectThreeCityPopWindow(context);
        selectThreeCityPopWindow.setOnSelectFinishListener(this);

        // The city popup is shown anchored on this content root.
        mRootView = ((Activity) context).findViewById(android.R.id.content);
        
        UserInfo info = UserInfo.loadByUserId(Profile.getUserId(mContext));
        if(info != null) {
            telephone = info.telephone;
        }
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        mNameET = (EditText) view.findViewById(R.id.edit_consignees_name);
        mPhoneET = (EditText) view.findViewById(R.id.edit_consignees_phone);
        mAddressTV = (TextView) view.findViewById(R.id.edit_consignees_address);
        mDetailAddressET = (EditText) view
                .findViewById(R.id.edit_consignees_detial_address);
        mSaveButton = (Button) view.findViewById(R.id.save_consignees_address);
        mPhoneET.setText(telephone);
        mAddressTV.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        
        // Any touch on the card hides the soft keyboard. Returning false leaves the event
        // unconsumed, so the fields still receive focus and clicks.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodUtils.hideInputMethod(getContext(), v);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.edit_consignees_address:
                selectThreeCityPopWindow.show(mRootView);
                break;

            case R.id.save_consignees_address:

                // The keyboard is hidden only after validation passes. On failure verifyInput()
                // has already shown a toast and no request is sent.
                if (verifyInput()) {
                    InputMethodUtils.hideInputMethod(mContext,
                            v);
                    doSettleCounts(mConsigneesAddress);
                }

                break;
        }
    }

    /**
     * 检查所有用户输入的数据是否正确
     */
    private boolean verifyInput() {

        // Checks run in the order name, phone, region, detail address. The first failure shows its
        // toast and skips the rest, so each press shows at most one message.
        boolean isInputOk = false;

        String name = mNameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            PublicUtil.showToast(mContext, R.string.please_input_consignees_name);
        } else {
            // The phone is not trimmed, so surrounding spaces fail the pattern. The pattern wants
            // 11 digits after an optional leading 0: "13812345678" passes (13, then 8, then eight
            // digits), while "15412345678" fails because 4 is not allowed after 15.
            String phone = mPhoneET.getText().toString();
            if (!TextUtils.isEmpty(phone)
                    && phone.matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
                if (TextUtils.isEmpty(pro_city_region)) {
                    PublicUtil.showToast(mContext,
                            R.string.please_select_delivered_city);
                } else {
                    String detialAddress = mDetailAddressET.getText().toString().trim();
                    if (TextUtils.isEmpty(detialAddress)) {
                        PublicUtil.showToast(mContext, R.string.please_input_detial_address);
                    } else {
                        // Every new address gets addrId 0, an empty zipcode and isDefault true.
                        // The city id is the area id from the picker.
                        mConsigneesAddress = new ConsigneesAddress();
                        mConsigneesAddress.address = detialAddress;
                        mConsigneesAddress.addressee = name;
                        mConsigneesAddress.addrId = 0;
                        mConsigneesAddress.cityId = regionId;
                        mConsigneesAddress.isDefault = true;
                        mConsigneesAddress.userId = Profile.getUserId(mContext);
                        mConsigneesAddress.zipcode = "";
                        mConsigneesAddress.telephone = phone;

                        isInputOk = true;
                    }
                }
            } else {
                PublicUtil.showToast(mContext,
                        R.string.please_input_corrent_phone);
            }
        }

        return isInputOk;
    }

    /**
     * 上传地址信息
     */
    private void doSaveConsigneesAddress(final ConsigneesAddress ca) {
        if(mShipAddressRequest != null){
            mShipAddressRequest.cancel();
        }
        
        showLoadingDialog();
        mShipAddressRequest = new EditShipAddressRequest(SollanorMall.SHIPADDROP.E_SADDROP_ADD,
                new Response.Listener<SollanorMall.SCEditShipAddressRet>() {

                    @Override
                    public void onResponse(int statusCode, SollanorMall.SCEditShipAddressRet response) {
                        if (statusCode == 0) {
                            doSettleCounts(ca);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onError(SollaNorError error) {
                        mLoadingDialog.cancel();
                    }
                });

        mShipAddressRequest.setConsigneesAddress(ca);
        
        SollaNorApplication.getRequestQueue().add(mShipAddressRequest);
    }

    /**
     * 核算价格
     */
    private void doSettleCounts(final ConsigneesAddress sa) {
        // Only the latest settle request is kept; an earlier one is cancelled before the new one
        // is queued.
        if(mSettleAccountsRequest != null) {
            mSettleAccountsRequest.cancel();
        }
        
        showLoadingDialog();
        mSettleAccountsRequest = new SettleAccountsRequest(new SettleAccountsRequest.SettleAccountListener() {

            @Override
            public void onResponse(int statusCode,
                    SettleAccounts settleModle, SollaNorError error) {

                // The dialog is closed on every response. The callback fires only for status 0
                // with a non-null result, so an error or an empty result just closes the dialog.
                mLoadingDialog.cancel();
                if (statusCode == 0 && settleModle != null) {
                    // The address passed on is the same object sent with the request, so the
                    // caller receives the priced result together with the address it was priced
                    // for.
                    mSettleAccountsCallback.finishSettleAccounts(settleModle, sa);
                }
            }
        });

        mSettleAccountsRequest.setConsigneesAddress(sa);
        
        SollaNorApplication.getRequestQueue().add(mSettleAccountsRequest);
    }

    public EditShipAddressRequest getShipAddressRequest(){
        return mShipAddressRequest;
    }
    
    public SettleAccountsRequest getSettleAccountsRequest(){
        return mSettleAccountsRequest;
    }
    
    public ConsigneesAddress getShipAddress() {
        return mConsigneesAddress;
    }

    /**
     * Creates the dialog once, indeterminate with an empty title, and reshows the same instance on
     * later calls.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog = ProgressDialog.show(mContext, "", "加载中...", true);
        }
    }

    /**
     * Does nothing when the popup is not showing.
     */
    public void hideSelectCityPopWindow() {
        if (isPopWindowShown()) {
            selectThreeCityPopWindow.dismiss();
        }
    }

    public boolean isPopWindowShown() {
        return selectThreeCityPopWindow != null && selectThreeCityPopWindow.isShowing();
    }

    /**
     * Called by the city popup when a region is picked. It stores the id and text that
     * verifyInput() checks and shows the text in the address field, so the views must already be
     * bound.
     */
    @Override
    public void finish(ThreeCityPicker.AreaInfo areaInfo) {
        regionId = areaInfo.areaId;
        pro_city_region = areaInfo.areas;
        mAddressTV.setText(pro_city_region);
        selectThreeCityPopWindow.dismiss();
    }
}
