/*
 * Runs the screen for composing a food review made of photos, a title, body text, a star rating,
 * an optional restaurant location and an optional topic. Its starting state comes from one of
 * three places: photo records passed in from photo editing, draft fields passed in by
 * launchFromDraftsBox, or the saved instance bundle after the activity is recreated. Loading fills
 * the fields and the grid adapter first, then setupView finds the views and bindView copies the
 * fields into them, so that order must hold. imgOpRecords and mImageGirdAdapter keep the photo
 * records and their filter paths in step. Posting saves a draft, returns to the home or topic
 * screen and starts an upload, while backing out of a draft asks whether to discard it or save it.
 */
package com.callarix.app.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.AppEnterForegroundListener;
import com.callarix.app.BaseActivity;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.main.HomeActivity;
import com.callarix.app.post.adapter.PostLastGridAdapter;
import com.callarix.app.post.managers.PhotoOperationRecord;
import com.callarix.app.post.managers.PhotoRecordGroup;
import com.callarix.app.topics.TopicDetailActivity;
import com.callarix.app.widget.dialog.DialogUtil;
import com.callarix.app.widget.tags.EditTagUtil;
import com.callarix.config.Profile;
import com.callarix.event.ClosePhotoProcessEvent;
import com.callarix.model.Drafts;
import com.callarix.model.PBConvertUtils;
import com.callarix.net.request.user.LoginTokenRequest;
import com.callarix.pb.SollanorProto;
import com.callarix.picupload.WCPostAction;
import com.callarix.report.ReportStatTool;
import com.callarix.util.InputLengthFilter;
import com.callarix.util.InputMethodUtils;
import com.callarix.util.PublicUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditFoodCommentActivity extends BaseActivity implements View.OnClickListener, AppEnterForegroundListener {
    public static final String TAG = EditFoodCommentActivity.class.getSimpleName();
    /**
     * Photo limit; startSelectPhotoActivity asks for the remainder, e.g. 9 - 4 shown = 5 more.
     */
    public static final int POST_IMG_MAX = 9;
    private static final int REQUEST_CODE = 0;
    /**
     * The keys below are shared by the launchFromDraftsBox extras and the saved-state bundle;
     * KEY_PIC_LIST is written only to the bundle.
     */
    private static final String KEY_PIC_LIST = "pic_path_list";
    public static final int REQUEST_PHOTO = 101;
    public static final int REQUEST_ADDRESS = 102;
    private static final String KEY_TITLE = "pic_title";
    private static final String KEY_LOCATION = "pic_location";
    private static final String KEY_TOPICINFO = "pic_topicinfo";
    private static final String KEY_CONTENT = "pic_content";
    private static final String KEY_PERCENT = "pic_percent";
    private static final String KEY_PIC_TAGS = "pic_tags";
    private static final String KEY_FROM_DRAFTSBOX = "from_draftsbox";
    /**
     * Holds photo filter paths; loops in this class read getItem(j) only for j below
     * getTrueCount().
     */
    private PostLastGridAdapter mImageGirdAdapter;
    private RatingBar post_rb_rating;
    private GridView post_gv_img;
    private TextView post_tv_location;
    private LinearLayout post_ll_root;
    private EditText post_et_content, post_et_title;
    /**
     * Set by the location picker result or parsed from bytes; it is stored as toByteArray() in the
     * bundle and in drafts.
     */
    private SollanorProto.RestaurantInfo restaurantInfo;
    /**
     * When non-null, posting returns to the topic detail screen, a #topic# label is shown and the
     * rating starts at the maximum.
     */
    private SollanorProto.TopicInfo subjects;
    /**
     * May stay null when nothing was loaded; onResume and onBackPressed treat null the same as
     * empty.
     */
    private ArrayList<PhotoOperationRecord> imgOpRecords;
    private TextView post_tag_label;
    /**
     * contentStr, titleStr and percent only stage loaded values until bindView pushes them into
     * the views; after that the views hold the live values.
     */
    private String contentStr = "";
    private String titleStr = "";
    private float percent = 0;
    /**
     * True after a drafts-box launch and cleared by any photo-editing result; only then does back
     * open the quit dialog.
     */
    private boolean fromDraftsBox = false;

    /**
     * 从草稿箱跳转到编辑食评页面
     */
    public static void launchFromDraftsBox(Activity act, Drafts drafts) {
        // initFromDraftsBox reads these extras under the same keys, and it reads the location as a
        // byte array.
        Intent i = new Intent(act, EditFoodCommentActivity.class);
        i.putExtra(KEY_LOCATION, drafts.address);
        i.putExtra(KEY_PERCENT, drafts.rate);
        i.putExtra(KEY_CONTENT, drafts.comment);
        i.putExtra(KEY_TITLE, drafts.title);
        i.putExtra(KEY_TOPICINFO, drafts.topicInfo);

        // Each stored picture becomes a record that keeps only its URL, used as the filter path,
        // and its tags, in the same order.
        List<SollanorProto.PicInfo> picInfos = PBConvertUtils.parsePicBytesToPicInfoList(drafts.picInfos);
        ArrayList<PhotoOperationRecord> imgOpRecords = new ArrayList<PhotoOperationRecord>(picInfos.size());
        for (int j = 0; j < picInfos.size(); j++) {
            PhotoOperationRecord data = new PhotoOperationRecord();
            data.setFilterPath(picInfos.get(j).getUrl());
            data.setTag(EditTagUtil.picTagsToEntity(picInfos.get(j).getTagsList()));
            imgOpRecords.add(data);
        }
        // initFromDraftsBox restores the text, rating, location and topic only when this list is
        // non-empty.
        i.putParcelableArrayListExtra(KEY_PIC_TAGS, imgOpRecords);
        act.startActivity(i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance appends the newly edited photos (addOps true) instead of replacing the
        // current ones.
        loadImageDataFromEditPhoto(intent, true);
    }

    @Override
    public void onRightActionClick() {
        ReportStatTool.getInstance(this).addReportStat(16);
        // Queues a login token request ahead of the upload.
        LoginTokenRequest loginToken = new LoginTokenRequest();
        SollaNorApplication.getRequestQueue().add(loginToken);
        // 保存该页面显示的图片到相册
        PhotoRecordGroup.getInstance().saveAllPhotoToCamera(this);
        // These locals shadow the fields and read the current text from the views, not the loaded
        // values.
        String contentStr = PublicUtil.getViewStr(post_et_content);
        String titleStr = PublicUtil.getViewStr(post_et_title);
        // Without a topic the home screen is brought forward with CLEAR_TOP; with a topic the
        // topic detail screen is brought forward and reused through SINGLE_TOP.
        if (subjects == null) {
            Intent i = new Intent(this, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("tab", "首页");
            SollaNorApplication.App.posting = true; // 在启动homeActivity前设置
            startActivity(i);
        } else {
            Intent i = new Intent(this, TopicDetailActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            SollaNorApplication.App.posting = true;
            startActivity(i);
        }
        // Broadcasts ClosePhotoProcessEvent so that any screen listening for it can close.
        closeAll();
        // The draft is saved before the upload starts, so the content is stored whatever the
        // upload does. The upload gets the rating cast to int, so 3.5 stars become 3.
        DraftsBox.save(contentStr, titleStr, post_rb_rating.getRating(), subjects, imgOpRecords,
                restaurantInfo != null ? restaurantInfo.toByteArray() : null);
        new WCPostAction(restaurantInfo, imgOpRecords, (int) post_rb_rating.getRating(), contentStr, titleStr, subjects)
                        .startPost();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedState) {
        // Created first because loadData and restoreFromSavedState both add paths to it.
        mImageGirdAdapter = new PostLastGridAdapter(this, R.layout.item_post_gridview);
        super.onCreate(savedState);
        setContentView(R.layout.activity_edit_food_comment);
        initActionBar(ActionBarStyle.WHITE, R.drawable.ico_back_light, R.string.postLast_title, 0,
                R.string.postLast_action);
        registerEnterForegroundListener(this);
        // This value from the launching intent can be replaced by the topic from a draft or from
        // the saved state.
        subjects = (SollanorProto.TopicInfo) getIntent().getSerializableExtra("subjects");
        // A fresh start reads the intent; a recreated activity reads the bundle instead.
        if (savedState == null) {
            loadData();
        } else {
            restoreFromSavedState(savedState);
        }
        setupView();
        bindView();
    }

    @SuppressWarnings("unchecked")
    private void restoreFromSavedState(Bundle savedState) {
        // Paths are present only if onSaveInstanceState saw at least one image; when they are
        // missing, the records stay null.
        ArrayList<String> mImgPostPaths = savedState.getStringArrayList(KEY_PIC_LIST);
        if (mImgPostPaths != null) {
            try {
                mImageGirdAdapter.addAll(mImgPostPaths);
                imgOpRecords = savedState.getParcelableArrayList(KEY_PIC_TAGS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        contentStr = savedState.getString(KEY_CONTENT);
        titleStr = savedState.getString(KEY_TITLE);
        // Defaults to 0 stars when the key is missing.
        percent = savedState.getFloat(KEY_PERCENT, 0);
        fromDraftsBox = savedState.getBoolean(KEY_FROM_DRAFTSBOX);
        try {
            // Bytes that fail to parse leave restaurantInfo unchanged and only print the stack
            // trace.
            byte[] locationByte = savedState.getByteArray(KEY_LOCATION);
            if (locationByte != null) {
                restaurantInfo = SollanorProto.RestaurantInfo.parseFrom(locationByte);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        // Replaces the topic read from the launching intent, with null when the bundle holds none.
        subjects = (SollanorProto.TopicInfo) savedState.getSerializable(KEY_TOPICINFO);
    }

    @SuppressWarnings("unchecked")
    private void loadImageDataFromEditPhoto(Intent intent, boolean addOps) {
        // With addOps true, the records and paths are appended to the current ones, e.g. 2 photos
        // plus 3 new give 5. With addOps false, both lists are replaced. A missing extra changes
        // neither list.
        ArrayList<PhotoOperationRecord> temp = intent.getParcelableArrayListExtra("image_op_recorders");
        if (addOps) {
            if (temp != null) {
                if (imgOpRecords == null) {
                    imgOpRecords = new ArrayList<PhotoOperationRecord>();
                }
                imgOpRecords.addAll(temp);
                for (int i = 0; i < temp.size(); i++) {
                    PhotoOperationRecord data = temp.get(i);
                    mImageGirdAdapter.add(data.getFilterPath());
                }
            }
        } else {
            if (temp != null) {
                imgOpRecords = temp;
                mImageGirdAdapter.clear();
                for (int i = 0; i < imgOpRecords.size(); i++) {
                    PhotoOperationRecord data = imgOpRecords.get(i);
                    mImageGirdAdapter.add(data.getFilterPath());
                }
            }
        }
        // Cleared whether or not any records were found.
        fromDraftsBox = false;
    }

    private void loadData() {
        // Photo records from editing take precedence; any other launch is treated as coming from
        // the drafts box.
        if (getIntent().hasExtra("image_op_recorders")) {
            loadImageDataFromEditPhoto(getIntent(), false);
        } else {
            initFromDraftsBox(getIntent());
        }
    }

    @SuppressWarnings("unchecked")
    private void initFromDraftsBox(Intent intent) {
        // Set even when no picture list arrives, so back behaves as for a draft.
        fromDraftsBox = true;
        if (intent.hasExtra(KEY_PIC_TAGS)) {
            ArrayList<PhotoOperationRecord> imgOpRecords = intent.getParcelableArrayListExtra(KEY_PIC_TAGS);
            // An empty or missing list skips every field below, so text, rating and location keep
            // their defaults.
            if (imgOpRecords != null && imgOpRecords.size() > 0) {
                this.imgOpRecords = imgOpRecords;
                mImageGirdAdapter.clear();
                for (int i = 0; i < this.imgOpRecords.size(); i++) {
                    PhotoOperationRecord data = this.imgOpRecords.get(i);
                    mImageGirdAdapter.add(data.getFilterPath());
                }
                percent = intent.getFloatExtra(KEY_PERCENT, 0);
                contentStr = intent.getStringExtra(KEY_CONTENT);
                titleStr = intent.getStringExtra(KEY_TITLE);
                try {
                    byte[] locationByte = intent.getByteArrayExtra(KEY_LOCATION);
                    if (locationByte != null) {
                        restaurantInfo = SollanorProto.RestaurantInfo.parseFrom(locationByte);
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                subjects = (SollanorProto.TopicInfo) intent.getSerializableExtra(KEY_TOPICINFO);
            }
        }
    }

    /**
     * 有图片时保存当前编辑的内容
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved unless at least one image is shown, and restoreFromSavedState relies on
        // this. The rating is read from the bar rather than from percent, so any edits are kept.
        if (mImageGirdAdapter.getTrueCount() > 0) {
            ArrayList<String> mImgPostPaths = new ArrayList<String>(mImageGirdAdapter.getTrueCount());
            for (int j = 0; j < mImageGirdAdapter.getTrueCount(); j++) {
                mImgPostPaths.add(mImageGirdAdapter.getItem(j));
            }
            outState.putStringArrayList(KEY_PIC_LIST, mImgPostPaths);
            outState.putParcelableArrayList(KEY_PIC_TAGS, imgOpRecords);
            outState.putString(KEY_CONTENT, PublicUtil.getViewStr(post_et_content));
            outState.putString(KEY_TITLE, PublicUtil.getViewStr(post_et_title));
            outState.putFloat(KEY_PERCENT, post_rb_rating.getRating());
            if (subjects != null) {
                outState.putSerializable(KEY_TOPICINFO, subjects);
            }
            if (restaurantInfo != null) {
                outState.putByteArray(KEY_LOCATION, restaurantInfo.toByteArray());
            }
            outState.putBoolean(KEY_FROM_DRAFTSBOX, fromDraftsBox);
        }
        // Called after the puts, so the superclass also saves its own view state into the same
        // bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so posting is allowed only while at least one photo record
        // exists, e.g. after photos are removed in the gallery.
        if (imgOpRecords != null && imgOpRecords.size() > 0) {
            mTitleBar.enableRightAction(true);
        } else {
            mTitleBar.enableRightAction(false);
        }
    }

    private void setupView() {
        post_ll_root = (LinearLayout) findViewById(R.id.post_ll_root);
        post_et_content = (EditText) findViewById(R.id.post_et_content);
        post_et_title = (EditText) findViewById(R.id.post_et_title);
        post_gv_img = (GridView) findViewById(R.id.post_gv_img);
        post_tv_location = (TextView) findViewById(R.id.post_tv_location);
        post_rb_rating = (RatingBar) findViewById(R.id.post_rb_rating);
        post_tag_label = (TextView) findViewById(R.id.post_tag_label);
    }

    private void bindView() {
        post_et_content.setText(contentStr);
        post_et_title.setText(titleStr);
        post_rb_rating.setRating(percent);
        if (restaurantInfo != null) {
            post_tv_location.setText(restaurantInfo.getName());
        }
        // The same limit, 500 characters for content and 16 for the title, goes into the warning
        // text and the filter; setFilters replaces any earlier filters.
        String toastStr = getString(R.string.postLast_contentLint, "500");
        post_et_content.setFilters(new InputFilter[] { new InputLengthFilter(this, toastStr, 500) });// 500字
        toastStr = getString(R.string.postLast_titleLint, "16");
        post_et_title.setFilters(new InputFilter[] { new InputLengthFilter(this, toastStr, 16) });// 16字
        post_gv_img.setAdapter(mImageGirdAdapter);
        // 当subject不为空的时候，显示相关#XXX的tag
        if (subjects != null) {
            post_tag_label.setVisibility(View.VISIBLE);
            post_tag_label.setText("#" + subjects.getTopicText() + "#");
        } else {
            post_tag_label.setVisibility(View.GONE);
        }
        // For a topic this overrides any rating loaded from a draft or from the saved state.
        if (subjects != null) { // 话题（subjects != null）中的调用这个页面时，默认选中最高评分
            post_rb_rating.setRating(post_rb_rating.getMax());
        }
        setListener();
    }

    public void setListener() {
        post_tv_location.setOnClickListener(this);
        post_ll_root.setOnClickListener(this);
        post_gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gallery gets every current path and the tapped position; it returns the
                // paths to keep under REQUEST_PHOTO.
                Intent i = new Intent(EditFoodCommentActivity.this, GalleryActivity.class);
                ArrayList<String> mImgPostPaths = new ArrayList<String>(mImageGirdAdapter.getTrueCount());
                for (int j = 0; j < mImageGirdAdapter.getTrueCount(); j++) {
                    mImgPostPaths.add(mImageGirdAdapter.getItem(j));
                }
                i.putExtra("imgList", mImgPostPaths);
                i.putExtra("position", position);
                i.putExtra("has_titlebar", true);// 设置预览界面有标题栏
                startActivityForResult(i, REQUEST_PHOTO);
            }
        });
    }

    @SuppressWarnings("unused")
    private void startSelectPhotoActivity() {
        closeAll();
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        // The picker is limited to the free slots, e.g. 9 - 4 = 5.
        intent.putExtra("max_count", POST_IMG_MAX - mImageGirdAdapter.getTrueCount());
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the location and photos unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // The picker returns the restaurant as a serializable "restaurant" extra; its
                    // name is shown as the location.
                    restaurantInfo = (SollanorProto.RestaurantInfo) data
                            .getSerializableExtra("restaurant");
                    post_tv_location.setText(restaurantInfo.getName());
                    break;
                case REQUEST_PHOTO:
                    // The grid is rebuilt from the returned paths, and the records are trimmed to
                    // match.
                    mImageGirdAdapter.clear();
                    ArrayList<String> postImgs = data.getStringArrayListExtra("imgList");
                    int count = imgOpRecords.size();
                    // Iterates backwards so that removing an item does not shift the indexes still
                    // to be visited. For example, with records [a,b,c] and returned [a,c], i=2
                    // keeps c, i=1 removes b and i=0 keeps a.
                    for (int i = count - 1; i >= 0; i--) {
                        PhotoOperationRecord img = imgOpRecords.get(i);
                        if (!postImgs.contains(img.getFilterPath())) {
                            PhotoOperationRecord delRecord = imgOpRecords.remove(i); // 从图片集合中移除。
                            PhotoRecordGroup.getInstance().removeRecord(delRecord); // 从公共数据池中移除删除的数据。
                        }
                    }
                    mImageGirdAdapter.addAll(postImgs);
                    mImageGirdAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_ll_root:
                // Tapping the background hides the keyboard.
                InputMethodUtils.hideInputMethod(EditFoodCommentActivity.this, post_ll_root);
                break;
            case R.id.post_tv_location:
                Intent i = new Intent(this, SelectPositionActivity.class);
                startActivityForResult(i, REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onLeftActionClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The dialog appears only for a draft that has photos; in every other case back works as
        // normal.
        if (imgOpRecords != null && imgOpRecords.size() > 0) {
            if (fromDraftsBox) {
                showQuitDialog(fromDraftsBox);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The left button discards the draft and the right button saves the current view values to it.
     * Both close the photo flow when needCloseAll is set, and that argument is passed
     * fromDraftsBox, which is true at the only call site.
     */
    private void showQuitDialog(final boolean needCloseAll) {
        DialogUtil.showAlertDialog(this, R.string.postlast_quit_post_title, R.string.postlast_quit, R.string.save);
        DialogUtil.setLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
            @Override
            public void onClick() {
                if (needCloseAll) {
                    closeAll();
                }
                finish();
                DraftsBox.clear();// 清空草稿箱保存的内容
            }
        });
        DialogUtil.setRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
            @Override
            public void onClick() {
                if (needCloseAll) {
                    closeAll();
                }
                finish();
                // The views are still readable after finish(), so the values saved here are those
                // on screen.
                DraftsBox.save(PublicUtil.getViewStr(post_et_content), PublicUtil.getViewStr(post_et_title),
                        post_rb_rating.getRating(), subjects, imgOpRecords,
                        restaurantInfo != null ? restaurantInfo.toByteArray() : null);// 保存至草稿箱
            }
        });
    }

    @Override
    public void onEnterForeground() {
        // On returning to the foreground the token is refreshed, but only while a stored token
        // exists.
        if (!TextUtils.isEmpty(Profile.getToken())) {
            SollaNorApplication.getRequestQueue().add(new LoginTokenRequest());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void closeAll() {
        // Posted on the default EventBus, which is the same bus that the posting and photo
        // selection flows use.
        EventBus.getDefault().post(new ClosePhotoProcessEvent());
    }
}
