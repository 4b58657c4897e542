/*
 * Shows the articles for one restaurant under a transparent title bar that overlays the content.
 * The restaurant id, name, address, picture URL and article count come from intent extras and go
 * to a list fragment added on first creation. onScrolling switches the bar between two looks based
 * on the position it is given: see-through with a white icon and title, or opaque white with a
 * dark icon and title.
 */
package com.callarix.app.main;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.main.fragment.ArticlesByRestaurantFragment;
import com.callarix.app.widget.TitleBar;

public class RestaurantActivity extends BaseActivity {

    public static final String EXTRA_RESTAURANT_NAME = "rest_name";
    public static final String EXTRA_REST_PIC_URL = "rest_url";
    public static final String EXTRA_RESTAURANT_ADDRESS = "rest_address";
    public static final String EXTRA_ARCITLE_COUNT = "article_count";
    public static final String EXTRA_RESTAURANT_ID = "rest_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_articlelist);

        Intent intent = getIntent();
        String restName = intent.getStringExtra(EXTRA_RESTAURANT_NAME);
        String restPicUrl = intent.getStringExtra(EXTRA_REST_PIC_URL);
        String restAddress = intent.getStringExtra(EXTRA_RESTAURANT_ADDRESS);
        // A missing count or id defaults to -1.
        int articleCount = intent.getIntExtra(EXTRA_ARCITLE_COUNT, -1);
        long restId = intent.getLongExtra(EXTRA_RESTAURANT_ID, -1L);
        mTitleBar = new TitleBar.Builder(this, BaseActivity.ActionBarStyle.TRANSPARENT)
                .leftIcon(R.drawable.ico_back_white)
                .title(restName)
                .overlay(true)
                .build();

        // The title starts white so it matches the white back icon over the transparent bar, which
        // is the same state onScrolling sets below 1.0.
        int titleColor = getResources().getColor(R.color.white_actionbar);
        mTitleBar.setTitleColor(titleColor);

        // Only on first creation; after a restore the fragment manager brings back the existing
        // fragment.
        if (savedInstanceState == null) {
            ArticlesByRestaurantFragment articlesByRestFragment = ArticlesByRestaurantFragment.newInstance(restId, restName, restAddress, restPicUrl, articleCount);
            getSupportFragmentManager().beginTransaction().add(R.id.content, articlesByRestFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Any position below 1.0 selects the transparent style, and 1.0 or more selects the opaque
     * one. For example, 0.6 gives a white title on a clear bar, while 1.0 gives a black title on a
     * white bar. Every call resets all three properties, so repeated calls are harmless.
     */
    public void onScrolling(float position) {
        Resources resources = getResources();
        if (position < 1.0f) {
            mTitleBar.setLeftIcon(R.drawable.ico_back_white);
            mTitleBar.setBackgroundColor(resources.getColor(R.color.transparent));
            int titleColor = resources.getColor(R.color.white_actionbar);
            mTitleBar.setTitleColor(titleColor);
        } else {
            mTitleBar.setLeftIcon(R.drawable.ico_back_light);
            mTitleBar.setBackgroundColor(resources.getColor(R.color.white_actionbar));
            int titleColor = resources.getColor(R.color.text_black);
            mTitleBar.setTitleColor(titleColor);
        }
    }
}
