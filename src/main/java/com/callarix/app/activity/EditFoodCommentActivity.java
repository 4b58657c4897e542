/*
 * Handles the last step of posting food: the user adds text of up to 500 characters, a star rating
 * and a restaurant to one or more tagged pictures, then publishes. Pictures enter through the
 * launching intent (initData) or later intents (onNewIntent) and are changed through
 * onActivityResult. Each picture is held twice, as a path in picAdapter for the grid and as a
 * path-to-tags entry in the insertion-ordered picTags, and the two must stay in step. State is
 * saved in onSaveInstanceState and restored in onCreate. Publishing sends the user home and hands
 * everything to PostFoodTask.
 */
package com.callarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.adapter.PicGridAdapter;
import com.callarix.app.callback.ActivityCallbacks;
import com.callarix.app.fragment.PostFoodTask;
import com.callarix.app.widget.dialog.DialogHelper;
import com.callarix.manager.AppManager;
import com.callarix.pb.SollanorProto;
import com.callarix.pb.SollanorProto.PicTag;
import com.callarix.pb.SollanorProto.RestaurantInfo;
import com.callarix.util.CommonUtils;
import com.callarix.util.MaxLengthFilter;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 发布食物的位置、内容、评分界面
 *
 */
public class EditFoodCommentActivity extends BaseActivity implements
		View.OnClickListener, ActivityCallbacks {

	protected static final String TAG4 = EditFoodCommentActivity.class
			.getSimpleName();

	private LinearLayout rootLayout;
	private EditText contentEdit;
	private GridView picGrid;
	private LinearLayout locationLayout;
	private TextView locationText;
	private RatingBar ratingBar;

	PicGridAdapter picAdapter;

	private String content = "";
	private float rating = 0;
	/**
	 * Keys are image paths in display order and values are the tags for each image. onResume
	 * enables the publish action only while the map has entries.
	 */
	private LinkedHashMap<String, ArrayList<PicTag>> picTags = new LinkedHashMap<String, ArrayList<SollanorProto.PicTag>>();
	private RestaurantInfo restaurantInfo;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String img = intent.getStringExtra("image_path");
        // Each new picture arrives with its own tag list; an intent with an empty path adds
        // nothing.
        ArrayList<PicTag> allPicTags = (ArrayList<PicTag>) intent.getSerializableExtra("pig_tags");
        if (!TextUtils.isEmpty(img)) {
            picAdapter.add(img);
            picTags.put(img, allPicTags);
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
	 * 发布美食动态
	 */
	@Override
	public void onShare() {
		String content2 = CommonUtils.getText(contentEdit);
		String word = String.valueOf(content2.toCharArray());
		// CLEAR_TOP returns to an existing HomeActivity instead of stacking a new one. The
		// application's posting flag is set before leaving.
		Intent toHome = new Intent(EditFoodCommentActivity.this, HomeActivity.class);
		toHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		toHome.putExtra("tab", "发现");
		((SollaNorApplication)getApplication()).posting = true; // 正在发布中状态
		startActivity(toHome);
		finish();

		// The task is created after finish(). The rating is cast to int, so 3.5 stars is sent as
		// 3.
		new PostFoodTask(EditFoodCommentActivity.this,
                restaurantInfo, picTags, (int) ratingBar.getRating(), word).execute();
	}

	@Override
	public void initData() {
		String img = getIntent().getStringExtra("image_path");
		ArrayList<PicTag> allPicTags = (ArrayList<PicTag>) getIntent().getSerializableExtra("pig_tags");
		// On recreation the launch image is not added again, because onCreate removes the
		// image_path extra once it has restored a saved list.
		if (!TextUtils.isEmpty(img)) {
			picTags.put(img, allPicTags);
			picAdapter.add(img);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter and restored values are set before super.onCreate because initViews reads
		// content, rating, restaurantInfo and picAdapter.
		picAdapter = new PicGridAdapter(EditFoodCommentActivity.this,
				R.layout.item_post_gridview);

		// if recreate from系统回收, restore its instance state
		if (savedInstanceState != null) {
			ArrayList<String> pics = savedInstanceState
					.getStringArrayList("pic_path_list");
			// pic_path_list exists only if at least one picture was saved. The restored tags then
			// replace the empty map.
			if (pics != null) {
				picAdapter.addAll(pics);
				picTags = (LinkedHashMap<String, ArrayList<PicTag>>) savedInstanceState
						.getSerializable("pic_tags");
				getIntent().removeExtra("image_path");
			}
			// Absent keys leave content null and rating 0.
			content = savedInstanceState.getString("pic_content");
			rating = savedInstanceState.getFloat("pic_percent", 0);
			// Any exception while parsing the saved location is printed and leaves restaurantInfo
			// null.
			try {
				restaurantInfo = RestaurantInfo
						.parseFrom(savedInstanceState
								.getByteArray("pic_location"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onCreate(savedInstanceState);
		AppManager.getInstance(this).clear();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save picture path list
		if (picAdapter.getPicCount() > 0) {
			ArrayList<String> list = new ArrayList<String>(
					picAdapter.getPicCount());
			for (int i = 0; i < picAdapter.getPicCount(); i++) {
				list.add(picAdapter.getItem(i));
			}
			outState.putStringArrayList("pic_path_list", list);
			outState.putSerializable("pic_tags", picTags);
			outState.putString("pic_content",
					CommonUtils.getText(contentEdit));
			outState.putFloat("pic_percent", ratingBar.getRating());
			if (restaurantInfo != null) {
				outState.putByteArray("pic_location",
						restaurantInfo.toByteArray());
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Publishing is allowed only while at least one tagged picture exists.
        if (picTags.size() <= 0) {
            setRightActionEnabled(false);
        } else {
            setRightActionEnabled(true);
        }
	}

	@Override
	public void initViews() {
		setContentView(R.layout.activity_post_last);
		setActionBar(ActionBarStyle.WHITE, R.drawable.back_sel_icon,
				R.string.postLast_title, 0, R.string.postLast_action);
		rootLayout = (LinearLayout) findViewById(R.id.post_ll_root);
		contentEdit = (EditText) findViewById(R.id.post_et_content);
		picGrid = (GridView) findViewById(R.id.post_gv_img);
		locationLayout = (LinearLayout) findViewById(R.id.post_ll_location);
		locationText = (TextView) findViewById(R.id.post_tv_location);
		ratingBar = (RatingBar) findViewById(R.id.post_rb_rating);

		contentEdit.setText(content);
		ratingBar.setRating(rating);

		if (restaurantInfo != null) {
			locationText.setText(restaurantInfo.getName());
		}

		// 设置内容输入框输入限制
		String hint = getString(R.string.postLast_contentLint,
				"500");

		// MaxLengthFilter caps the text at 500 characters, using a hint string built with the same
		// limit.
		contentEdit
				.setFilters(new InputFilter[] { new MaxLengthFilter(this, hint,
						500) });

		picGrid.setAdapter(picAdapter);
	}

	@Override
	public void setListeners() {
		locationLayout.setOnClickListener(EditFoodCommentActivity.this);
		rootLayout.setOnClickListener(EditFoodCommentActivity.this);
		picGrid.setOnItemClickListener(new PicGridItemClickListener(this));
	}

	/*
	 * 处理选择地理位置和修改图片列表的返回结果,
	 * 修改图片时需要同时对picAdapter和picTags做出修改.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case 0: // 重新选择地理位置
				try {
					// Request 0 comes from the location row in onClick, and the new restaurant
					// arrives as message bytes under restaurant. A parse failure keeps the
					// previous restaurant.
					restaurantInfo = RestaurantInfo.parseFrom(data
							.getByteArrayExtra("restaurant"));
					locationText.setText(restaurantInfo.getName());
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;
			case 101: // 修改删除图片
				// Request 101 returns the whole image list, which may be reordered or shortened,
				// and picTags is rebuilt in that order. For example, [a, b, c] returned as [c, a]
				// keeps c and a with their tags and drops b; a path not already in picTags maps to
				// null.
				picAdapter.clear();
				List<String> pics = data.getStringArrayListExtra("imgList");
				picAdapter.addAll(pics);
				// 为了维护picTags数据的集合, 先前将picTags中删除的图片信息也需要删除
				LinkedHashMap<String, ArrayList<PicTag>> tmpTags = new LinkedHashMap<String, ArrayList<PicTag>>();
				for (String pic : pics) {
					tmpTags.put(pic, picTags.get(pic));
				}
				picTags.clear();
				picTags.putAll(tmpTags);
				tmpTags.clear();
				picAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_ll_root: // 隐藏软键盘
			CommonUtils
					.hideKeyboard(EditFoodCommentActivity.this, rootLayout);
			break;
		case R.id.post_ll_location: // 修改地理位置
			Intent intent = new Intent(EditFoodCommentActivity.this,
					SelectPositionActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	// 发布操作取消
	@Override
	public void closeActivity() {
		// Both this close action and the back key ask for confirmation instead of leaving at once.
		showQuitDialog();
	}
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }
    private void showQuitDialog(){

        DialogHelper.showDialog(EditFoodCommentActivity.this, R.string.postlast_quit_post_title,
                R.string.cancel, R.string.postlast_quit);
        // The confirm listener is set after the dialog is shown and receives this activity.
        DialogHelper.setConfirmListener(new QuitDialogListener(this));
    }
}
