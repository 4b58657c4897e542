/*
 * Shows a full-screen, swipeable list of image URLs and lets the user delete images. It is
 * launched either with plain URLs or with PicInfo objects, whose URLs are converted; only the
 * first picture's tags are kept and overlaid, and only while page 0 is shown. onCreate runs
 * dataInit, viewInit and setListener in that order, because viewInit relies on postImgs, position,
 * hasTitleBar and picTag already being set. Back, the left action and a tap on an image all return
 * the current, possibly shortened, URL list as RESULT_OK.
 */
package com.callarix.app.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.tags.TagContainerView;
import com.callarix.app.widget.touchgallery.adapter.GalleryViewPager;
import com.callarix.app.widget.touchgallery.adapter.UrlPagerAdapter;
import com.callarix.config.Constants;
import com.callarix.pb.SollanorProto;
import com.callarix.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
	
	public static final String TAG = GalleryActivity.class.getSimpleName();
	/**
	 * Key for the URL list, both in the launch intent and in the result returned by back().
	 */
	public static final String KEY_List = "imgList";
	public static final String KEY_POSITION = "position";
	public static final String KEY_HAS_TITLEBAR = "has_titlebar";
	private GalleryViewPager showView;
	private UrlPagerAdapter imgPagerAdapter;
	private boolean hasTitleBar;
	private int position = 0;
    /**
     * URLs shown by the pager; deletions remove entries in place, and back() returns what remains.
     */
    public ArrayList<String> postImgs;
    /**
     * Tags of the first picture only. Null when opened with plain URLs or after that picture is
     * deleted.
     */
    private List<SollanorProto.PicTag> picTag;
    private TagContainerView tagContainer;

    public static void startGalleryActivity(Context ctx, 
    		ArrayList<String> postImgs, int position, boolean hasTitleBar) {
		Intent intent = new Intent(ctx, GalleryActivity.class);
		intent.putStringArrayListExtra(KEY_List, postImgs);
		intent.putExtra(KEY_POSITION, position);
		intent.putExtra(KEY_HAS_TITLEBAR, hasTitleBar);
		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}
    
    public static void startGalleryActivityWithPicinfo(Context ctx, 
            ArrayList<SollanorProto.PicInfo> pics, int position, boolean hasTitleBar) {
        Intent intent = new Intent(ctx, GalleryActivity.class);
        // An ArrayList goes in as a Serializable extra, which is why dataInit reads it with
        // getSerializableExtra.
        intent.putExtra("pics", pics);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_HAS_TITLEBAR, hasTitleBar);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataInit();
        viewInit();
        setListener();
    }
    
    public void dataInit(){
        ArrayList<SollanorProto.PicInfo> pics = (ArrayList<SollanorProto.PicInfo>) getIntent().getSerializableExtra("pics");
        // A "pics" extra takes precedence over the plain URL list.
        if (pics != null) {
            postImgs = new ArrayList<String>();
            int size = pics.size();
            for (int i = 0; i < size; i++) {
                SollanorProto.PicInfo pic = pics.get(i);
                // Only index 0's tags are kept, matching updateTagVisibility, which shows the
                // overlay only on page 0.
                if (i == 0) {
                    this.picTag = pic.getTagsList();
                }
                String url = PublicUtil.convertUrl(pic.getUrl());
                postImgs.add(url);
            }
        } else {
            postImgs = getIntent().getStringArrayListExtra(KEY_List);

            if (postImgs == null) {
                postImgs = new ArrayList<String>();
            }
        }
		hasTitleBar = getIntent().getBooleanExtra(KEY_HAS_TITLEBAR, false);
		position = getIntent().getIntExtra(KEY_POSITION, 0);
		
		// finish() does not end onCreate, so viewInit and setListener still run on the empty list.
		if(postImgs.size() == 0){
			PublicUtil.showToast(this, R.string.no_picture_be_selected);
			finish();
		}
    }
    
    public void viewInit(){
    	// Set before setContentView so the gallery fills the screen.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_picture_show);
		// Without a title bar no right icon is built, so the delete action has no button.
		if (hasTitleBar) {
			mTitleBar = new TitleBar.Builder(this, ActionBarStyle.BLACK)
				.leftIcon(R.drawable.ico_back_white)
				.rightIcon(R.drawable.photo_del_icon)
				.build();
		}
		showView = (GalleryViewPager) findViewById(R.id.picture_gvp);
		imgPagerAdapter = new UrlPagerAdapter(this, postImgs);
		showView.setAdapter(imgPagerAdapter);
		showView.setCurrentItem(position);
        // 使标签的大小正好盖住图片
		tagContainer = (TagContainerView) findViewById(R.id.tag_container);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tagContainer.getLayoutParams();
		params.height = Constants.ScreenWidth;
		tagContainer.setLayoutParams(params);
	
        if (this.picTag != null) {
            tagContainer.setTag("", this.picTag);
            updateTagVisibility(position);
        }

        // 1-based counter: position 2 of 5 images shows "3/5".
        setTitle((position + 1) + "/" +postImgs.size());
    }

    /**
     * 回退到调用页面.
     **/
	private void back() {
		// Always RESULT_OK with the current list, whether or not anything was deleted.
		Intent intent = new Intent();
		intent.putStringArrayListExtra(KEY_List, postImgs);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onLeftActionClick() {
		back();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onRightActionClick() {
		super.onRightActionClick();
		DialogUtil.showAlertDialog(this, R.string.gallery_delPic_title,
				R.string.cancel, R.string.confirm);
		DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {

			@Override
			public void onClick() {
							// Runs only on the dialog's confirm button.
							int currentItem = showView.getCurrentItem();
							String delPath = postImgs.remove(currentItem);
							// Deleting the last image returns an empty list.
							if (postImgs.size() == 0) {
								back();
							} else {
								// A fresh adapter is set over the shortened list.
								imgPagerAdapter = new UrlPagerAdapter(GalleryActivity.this, postImgs);
								showView.setAdapter(imgPagerAdapter);
								// Deleting the first picture drops its tags and hides the overlay
								// for good. Any other deletion steps back one page: removing index
								// 3 of 5 leaves 4 images, shows index 2 and titles it "3/4".
								if (currentItem == 0) {
									if (picTag != null) {
										picTag = null;
										tagContainer.setVisibility(View.GONE);
									}
									showView.setCurrentItem(0);
									setTitle("1/" + postImgs.size());
								} else {
									showView.setCurrentItem(currentItem - 1);
									updateTagVisibility(currentItem - 1);
									setTitle(currentItem + "/" + postImgs.size());
								}

							}
			}
		});
	}
	
	/**
	 * A no-op when picTag is null, so the container keeps whatever visibility it already has.
	 */
	private void updateTagVisibility(int page) {
		if (picTag != null) {
			tagContainer.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		}
	}

	public void setListener(){
		// Tapping an image closes the gallery exactly like back.
		this.showView.setOnItemClickListener(new GalleryViewPager.OnItemClickListener() {
			
			@Override
			public void onItemClicked(View view, int position) {
				back();
			}
		});
		
		this.showView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the tag overlay and the counter in step with the page being shown.
				updateTagVisibility(position);
				setTitle((position+1) + "/" +postImgs.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}
}
