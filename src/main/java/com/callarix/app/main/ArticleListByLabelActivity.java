/*
 * Shows the articles for one label. It reads the label name and type from the launching intent,
 * puts the name in a white title bar with a back icon, and adds a list fragment built from both
 * values on first creation only.
 */
package com.callarix.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.main.fragment.ArticlesByLabelFragment;
import com.callarix.app.widget.TitleBar;

/**
 * 标签下的文章列表
 */
public class ArticleListByLabelActivity extends BaseActivity {

    public static final String LABEL_NAME = "label_name";
    public static final String LABEL_TYPE = "label_type";
    private String labelName;
    private int labelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        labelName = intent.getStringExtra(LABEL_NAME);
        // A missing type falls back to 1.
        labelType = intent.getIntExtra(LABEL_TYPE, 1);

        setContentView(R.layout.activity_articlelist);

        mTitleBar = new TitleBar.Builder(this, BaseActivity.ActionBarStyle.WHITE)
                .leftIcon(R.drawable.ico_back_light)
                .title(labelName)
                .build();

        // After a restore, the fragment manager re-adds the earlier fragment itself, so adding
        // another here would stack a second list in R.id.content.
        if (savedInstanceState == null) {
            Fragment articlesByLabelFragment = ArticlesByLabelFragment.newInstance(labelName, labelType);
            getSupportFragmentManager().beginTransaction().add(R.id.content, articlesByLabelFragment).commitAllowingStateLoss();
        }

    }
}
