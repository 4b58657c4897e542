/*
 * Hosts one article-list fragment for a user, chosen by the article type in the launching intent:
 * either the collection list or the recommendation list, each with its own title.
 */
package com.callarix.app.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.user.fragment.CollectionFragment;
import com.callarix.app.user.fragment.MyRecommendFragment;

public class ArticleListActivity extends BaseActivity{
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_ARTICLE_TYPE = "articleType";
    public static final String KEY_IS_MASTER = "isMaster";
    public static final String TAG_FRAGMENT = "tag_article_list";

    public static final String TYPE_RECOM = "recommend";
    public static final String TYPE_COLLECTION = "collection";

    private long mUserId = -1;
    private boolean isMaster = false;
    private String mType = TYPE_RECOM;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articlelist);
        initActionBar(ActionBarStyle.WHITE,
                R.drawable.ico_back_light, 0, 0, 0);
        
        // Falls back to -1 when absent and is handed to the fragment unchanged.
        mUserId = getIntent().getLongExtra(KEY_USER_ID, -1);
        // Replaces the TYPE_RECOM default with the extra as given, so callers need to pass
        // KEY_ARTICLE_TYPE.
        mType = getIntent().getStringExtra(KEY_ARTICLE_TYPE);
        
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if(mType.equals(TYPE_COLLECTION)){
        	mTitleBar.setTitleGravity(Gravity.CENTER);
            mTitleBar.setTitle(R.string.profile_collection);
            mTitleBar.showDividerView(true);
            // On recreation the fragment manager restores the fragment tagged TAG_FRAGMENT, so
            // adding it only on a fresh start avoids a duplicate.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.content, 
                        CollectionFragment.newInstance(mUserId), TAG_FRAGMENT);
                fragmentTransaction.commit();
            }
        }else if(mType.equals(TYPE_RECOM)){
            mTitleBar.setTitle(R.string.profile_recommend);
            isMaster = getIntent().getBooleanExtra(KEY_IS_MASTER, false);
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.content, 
                        MyRecommendFragment.newInstance(mUserId, isMaster), TAG_FRAGMENT);
                fragmentTransaction.commit();
            }
        }
    }
}
