/*
 * Shows the user's weibi total along with three fixed question-and-answer texts. It first displays
 * the value held in the WeibiUtil singleton, registers itself as a listener, and then asks
 * WeibiUtil to fetch a fresh value. onWeibiChange redraws the total from the singleton each time
 * it is notified, and the registration made in onCreate is removed in onDestroy.
 */
package com.callarix.app.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.widget.TitleBar;
import com.callarix.util.PriceUtil;
import com.callarix.util.WeibiUtil;

/**
 * 我的微币
 */
public class MyWeibiActivity extends BaseActivity implements WeibiUtil.OnWeibiLoaderListener {
    private static final String KEY_WEIBI = "weibi";
    private TextView mWeibiView;

    public static void launch(Activity activity, int weibi) {
        Intent intent = new Intent(activity, MyWeibiActivity.class);
        intent.putExtra(KEY_WEIBI, weibi);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_weibi);

        mTitleBar = new TitleBar.Builder(this, ActionBarStyle.WHITE).leftIcon(R.drawable.ico_back_light)
                .title(R.string.profile_weibi).build();
        // Registered before the fetch below, so a change reported by that request reaches
        // onWeibiChange.
        WeibiUtil.getInstance().register(this);

        mWeibiView = (TextView) findViewById(R.id.weibi);
        // Shows the singleton's current value right away; onWeibiChange replaces it when a new
        // value arrives.
        mWeibiView.setText(getString(R.string.weibi_total,
                PriceUtil.convertPrice(WeibiUtil.getInstance().weibi, 0)));

        WeibiUtil.getInstance().sendGetWeibiRequest();

        TextView howToGetWeibiView = (TextView) findViewById(R.id.how_to_get_weibi);
        TextView howToGetWeibiAnswerView = (TextView) findViewById(R.id.how_to_get_weibi_answer);
        TextView howToUseWeibiView = (TextView) findViewById(R.id.how_to_use_weibi);
        TextView howToUseWeibiAnswerView = (TextView) findViewById(R.id.how_to_use_weibi_answer);
        TextView whichCanBecomeEssentialView = (TextView) findViewById(R.id.which_can_become_essential);
        TextView whichCanBecomeEssentialAnswerView = (TextView) findViewById(R.id.which_can_become_essential_answer);

        setQuestion(R.string.how_to_get_weibi, howToGetWeibiView);
        setAnswer(R.string.how_to_get_weibi_answer, howToGetWeibiAnswerView);
        setQuestion(R.string.how_to_use_weibi, howToUseWeibiView);
        setAnswer(R.string.how_to_use_weibi_answer, howToUseWeibiAnswerView);
        setQuestion(R.string.which_can_become_essential, whichCanBecomeEssentialView);
        setAnswer(R.string.which_can_become_essential_answer, whichCanBecomeEssentialAnswerView);
    }

    private void setQuestion(int strRes, TextView textView) {
        textView.setText(strRes);
    }

    private void setAnswer(int strRes, TextView textView) {
        textView.setText(strRes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the singleton stops calling back into this
        // activity after it is destroyed.
        WeibiUtil.getInstance().unRegist(this);
    }

    @Override
    public void onWeibiChange() {
        mWeibiView.setText(getString(R.string.weibi_total,
                PriceUtil.convertPrice(WeibiUtil.getInstance().weibi, 0)));
    }
}
