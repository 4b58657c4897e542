/*
 * Lets the user pick a filter and place tags on a photo before handing it on to the comment
 * screen. loadData reads the path from the intent, loads the full image and builds one thumbnail
 * per filter name. initViews then puts those items into a horizontal list and shows the image in
 * the tag view. Choosing a list entry arrives as a handler message that recomputes filteredBitmap
 * from originalBitmap. Adding a tag opens EditPriceActivity, and the tag it returns is angled and
 * added in onActivityResult; onShare saves the filtered image and onDestroy recycles the bitmaps
 * and removes the source file.
 */
package com.callarix.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.adapter.FilterAdapter;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.app.widget.tags.MyTouchListener;
import com.callarix.app.widget.tags.TagsView;
import com.callarix.app.widget.tags.menu.MenuItem2;
import com.callarix.config.AppConfig;
import com.callarix.event.CloseSelectPhotoEvent;
import com.callarix.filter.FilterManager;
import com.callarix.pb.SollanorProto;
import com.callarix.pb.SollanorProto.PicTag;
import com.callarix.util.CommonUtils;
import com.callarix.util.ImageUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class EditPictureActivity extends BaseActivity implements
        View.OnClickListener, ActivityCallbacks {
    /**
     * Starts in filter mode, so the first updateTabs call shows the filter list and locks tag
     * editing.
     */
    public EditMode mode = EditMode.filter;
    public TextView filterTab;
    public TextView labelTab;
    public RecyclerView filterList;
    public LinearLayout labelLayout;
    /**
     * One entry per FilterManager.FILTER_NAMES, in the same order, so a list position is also a
     * filter index.
     */
    public ArrayList<EditPictureItem> filterItems;
    public Bitmap originalBitmap;
    public TagsView tagsView;
    String imagePath;
    /**
     * Null until a filter is chosen; onShare falls back to originalBitmap in that case.
     */
    public Bitmap filteredBitmap;
    public static final String TAG = EditPictureActivity.class.getSimpleName();

    // msg.what 为选中的滤镜位置
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = msg.what;
            if (position == 0) {
                filteredBitmap = originalBitmap;
            } else {
                filteredBitmap = ImageUtils.getFilterImage(originalBitmap,
                        FilterManager.getFilter(EditPictureActivity.this, FilterManager.FILTER_NAMES[position]));
            }
            tagsView.setImageBitmap(filteredBitmap);
        }
    };

    enum EditMode {
        filter, label
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(ActionBarStyle.GRAY, R.drawable.back_icon,
                R.string.editPic_title, 0, R.string.action_continue);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleResources();
    }

    @Override
    public void onShare() {
        if (filteredBitmap == null) {
            filteredBitmap = originalBitmap;
        }
        // The saved copy is what the next screen reads, which is why the source file can be
        // removed right after.
        String newPath = ImageUtils.saveBitmap("filter", filteredBitmap);
        new File(imagePath).delete(); // 删除源图
        Intent i = new Intent(this, EditFoodCommentActivity.class);
        i.putExtra("image_path", newPath);
        ArrayList<PicTag> tags = tagsView.getPicTags();
        // Tags are attached only when there is at least one, so an untagged photo reaches the next
        // screen with no "pig_tags" extra.
        if (tags != null && tags.size() != 0)
            i.putExtra("pig_tags", tags);
        startActivity(i);
        finish();
        // Posted after finish so that screens subscribed to CloseSelectPhotoEvent can close as
        // well.
        EventBus.getDefault().post(new CloseSelectPhotoEvent());
    }

    @Override
    public void loadData() {
        imagePath = getIntent().getStringExtra("image_path");
        // The full image is capped to AppConfig.IMAGE_SIZE in both dimensions; the filter previews
        // use separate 160 by 160 thumbnails.
        originalBitmap = ImageUtils.loadImage(imagePath, AppConfig.IMAGE_SIZE,
                AppConfig.IMAGE_SIZE);
        filterItems = new ArrayList<EditPictureItem>();
        // imagePath must already be set here, because createFilterBitmaps reloads its thumbnail
        // from that path.
        Bitmap[] filterBitmaps = createFilterBitmaps(originalBitmap);
        for (int i = 0; i < FilterManager.FILTER_NAMES.length; i++) {
            EditPictureItem item = new EditPictureItem();
            item.bitmap = filterBitmaps[i];
            item.name = FilterManager.FILTER_NAMES[i];
            // Entry 0 is the unfiltered image and starts selected, matching the handler's
            // position-0 case.
            if (i == 0) {
                item.selected = true;
            } else {
                item.selected = false;
            }
            filterItems.add(item);
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_edit_picture);
        tagsView = (TagsView) findViewById(R.id.editPic_siv_photo);
        filterTab = (TextView) findViewById(R.id.editPic_tv_filter);
        labelTab = (TextView) findViewById(R.id.editPic_tv_label);
        filterList = (RecyclerView) findViewById(R.id.editPic_rv_filter);
        labelLayout = (LinearLayout) findViewById(R.id.editPic_ll_label);
        LinearLayoutManager linearManager = new LinearLayoutManager(this);
        linearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(linearManager);
        // The adapter receives the handler so that a tap can report its position as msg.what;
        // filterItems must already have been filled by loadData.
        filterList.setAdapter(new FilterAdapter(this, filterItems, handler));
        updateTabs();
        tagsView.setImageBitmap(originalBitmap);
        tagsView.setMenuEnable(true);
        // These callbacks drive tag editing from touches on the image.
        tagsView.setTouchListener(new MyTouchListener() {

            @Override
            public void onItemRemove(View v, MotionEvent event, float x, float y) {
                // When the last tag is removed, editing is switched off.
                if (tagsView.getTagCount() == 0) {
                    tagsView.setEditEnable(false);
                }

            }

            @Override
            public void onEmptyAreaClick(View v, MotionEvent event, float x,
                    float y) {
                Log.d(TAG, "point: " + x + " " + y);

            }

            @Override
            public void onAddItem(View v, MotionEvent event, float x, float y,
                    MenuItem2 item) {
                // Returns here when the per-type limit is reached, before the menu is disabled.
                if (!checkTagLimit(item))
                    return;

                // The menu stays disabled while the tag screen is open, and the view width is
                // passed along in the intent.
                tagsView.setMenuEnable(false);

                Intent intent = new Intent();
                intent.putExtra("width", tagsView.getWidth());
                intent.setClass(EditPictureActivity.this,
                        EditPriceActivity.class);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.profile_in, 0);

            }
        });
    }

    @Override
    public void bindListeners() {
        filterTab.setOnClickListener(this);
        labelTab.setOnClickListener(this);
    }

    private void updateTabs() {
        // Filter mode shows the list, locks editing and toggles the tag menu; label mode hides the
        // list and unlocks editing so tags can be placed.
        if (mode.equals(EditMode.filter)) {
            filterTab.setSelected(true);
            labelTab.setSelected(false);
            filterList.setVisibility(View.VISIBLE);
            tagsView.setEditEnable(false);
            tagsView.toggleMenu();
        } else if (mode.equals(EditMode.label)) {
            filterTab.setSelected(false);
            labelTab.setSelected(true);
            filterList.setVisibility(View.GONE);
            tagsView.setEditEnable(true);
        }
    }

    public Bitmap[] createFilterBitmaps(Bitmap bitmap) {
        int length = FilterManager.FILTER_NAMES.length;
        Bitmap[] filterBitmaps = new Bitmap[length];
        // 读取加载缩略图
        filterBitmaps[0] = ImageUtils.loadImage(imagePath, 160, 160);
        for (int i = 1; i < length; i++) {
            filterBitmaps[i] = ImageUtils.getFilterImage(filterBitmaps[0], FilterManager.getFilter(this, FilterManager.FILTER_NAMES[i]));
        }
        return filterBitmaps;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.editPic_tv_filter:
            mode = EditMode.filter;
            updateTabs();
            break;
        case R.id.editPic_tv_label:
            mode = EditMode.label;
            updateTabs();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 0 && resultCode == RESULT_OK) {

                // The tag comes back as serialized protobuf bytes; if parsing fails, the exception
                // is caught below and no tag is added.
                PicTag tag = PicTag.parseFrom(data
                        .getByteArrayExtra("pig_tag"));
                int width = tagsView.getWidth();
                int centerPos = width / 2;
                // posx is multiplied by the view width and compared with the centre. With width
                // 1080 the centre is 540: posx 0.3 gives 324 and angle 270, while posx 0.7 gives
                // 756 and angle 90.
                if (tag.getPosx() * width < centerPos) {
                    tag = PicTag.newBuilder(tag).setAngle(270).build();
                } else {
                    tag = PicTag.newBuilder(tag).setAngle(90).build();
                }
                tagsView.addTag(tag, true);

            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false after a toast when the limit for this tag type is reached. Text tags are
     * refused once more than 20 exist, and price or name tags once one already exists; any other
     * type always passes.
     */
    private boolean checkTagLimit(MenuItem2 item) {
        if (item.getType() == SollanorProto.TagType.E_PTT_TXT) {
            int count = tagsView.getTxtTagCount();
            if (count > 20) {
                CommonUtils.showToast(this,
                        R.string.editPic_tag_label_max_value);
                return false;
            }
        } else if (item.getType() == SollanorProto.TagType.E_PTT_PRICE) {
            if (tagsView.getPriceTagCount() >= 1) {
                CommonUtils.showToast(this,
                        R.string.editPic_price_label_max_value);
                return false;
            }
        } else if (item.getType() == SollanorProto.TagType.E_PTT_NAME) {
            if (tagsView.getNameTagCount() >= 1) {
                CommonUtils.showToast(this,
                        R.string.editPic_name_label_max_value);
                return false;
            }
        }

        return true;
    }

    /**
     * Called from onDestroy. The isRecycled checks matter because filteredBitmap can be the same
     * object as originalBitmap.
     */
    private void recycleResources() {
        for (EditPictureItem item : filterItems) {
            if (item.bitmap != null && !item.bitmap.isRecycled()) {
                item.bitmap.recycle();
            }
        }
        filterItems.clear();
        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
            filteredBitmap.recycle();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        new File(imagePath).delete(); // 删除源图
        // Also deletes the MediaStore row whose DATA column equals the path, so the media index no
        // longer lists the removed file.
        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media.DATA + "=?", new String[] { imagePath });
    }


    /**
     * One filter list entry: its name, preview thumbnail and whether it is marked selected.
     */
    public class EditPictureItem {
        public String name;
        public Bitmap bitmap;
        public boolean selected;
    }

}
