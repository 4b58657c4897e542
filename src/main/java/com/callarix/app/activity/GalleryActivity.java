/*
 * Full-screen pager over a list of image paths that lets the user delete the image on screen.
 * loadData reads the list and the start index from the intent, and initViews builds the pager and
 * a "current/total" title that the page listener keeps up to date. Back, close and a confirmed
 * delete all go through finishWithResult, which returns the possibly shortened list under
 * "imgList".
 */
package com.callarix.app.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.callarix.R;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.app.widget.dialog.DialogActionListener;
import com.callarix.app.widget.dialog.DialogHelper;

import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class GalleryActivity extends BaseActivity implements ActivityCallbacks {
    public static final String TAG = GalleryActivity.class.getSimpleName();
    GalleryViewPager viewPager;
    ru.truba.touchgallery.GalleryWidget.b adapter;
    public ArrayList<String> imageList;
    public String title;
    private int position = 0;

    @Override
    public void loadData() {
        imageList = getIntent().getStringArrayListExtra("imgList");
        position = getIntent().getIntExtra("position", 0);

    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_picture_show);
        setActionBar(ActionBarStyle.BLACK, R.drawable.back_icon, title,
                R.drawable.photo_del_icon, null);
        viewPager = (GalleryViewPager) findViewById(R.id.picture_gvp);
        adapter = new ru.truba.touchgallery.GalleryWidget.b(this, imageList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // The title counts from 1: position 2 in a 5-image list shows "3/5".
        setTitle2(position + 1 + "/" + imageList.size());
    }

    /**
     * The result is RESULT_OK with the current list whichever way the screen closes, even when
     * nothing was deleted.
     */
    final void finishWithResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imgList", imageList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void closeActivity() {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onShare() {
        super.onShare();
        DialogHelper
                .show(this, R.string.gallery_delPic_title, R.string.cancel,
                        R.string.confirm);
        DialogHelper.setListener(new DialogActionListener() {

            // Confirming removes the path at the pager's current index and closes the screen at
            // once instead of refreshing the pager.
            @Override
            public void onMainAction() {
                //确定
                imageList.remove(viewPager.getCurrentItem());
                finishWithResult();
            }

            // Cancelling leaves the list unchanged.
            @Override
            public void onSecondAction() {

            }
        });
    }
    
    @Override
    public void bindListeners() {
        viewPager.setOnPageChangeListener(new OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }

            @Override
            public void onPageSelected(int position) {
                setTitle2(position + 1 + "/" + imageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
    }
}
