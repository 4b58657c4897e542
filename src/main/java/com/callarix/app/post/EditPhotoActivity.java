/*
 * Runs the photo editing screen: a horizontal strip of the chosen photos, a square GPU preview
 * with an overlay of movable watermark and tag widgets, and one bottom card that switches between
 * watermark, tag, filter and adjust tools. Every edit is stored on the current record of the
 * PhotoRecordGroup singleton, not on the views. Switching photos saves the tag snapshot, moves the
 * current index and then calls loadPreviewImage, which rebuilds the filter state, adjust model,
 * watermarks and tag from the new record. The next button renders every record at screen width and
 * passes the results on to EditFoodCommentActivity.
 */
package com.callarix.app.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.post.adapter.PhotoTabAdapter;
import com.callarix.app.post.card.AdjustFunctionCard;
import com.callarix.app.post.card.FilterFunctionCard;
import com.callarix.app.post.card.TagFunctionCard;
import com.callarix.app.post.card.WMControllerCard;
import com.callarix.app.post.card.WMListCard;
import com.callarix.app.post.card.adjust.AdjustBaseCard;
import com.callarix.app.post.managers.AdjustManagers;
import com.callarix.app.post.managers.PhotoOperationRecord;
import com.callarix.app.post.managers.PhotoRecordGroup;
import com.callarix.app.post.managers.SollaNorGpuImageView;
import com.callarix.app.widget.TitleBar;
import com.callarix.app.widget.editphoto.AdjustBlurTouchView;
import com.callarix.app.widget.editphoto.EditPictureBottomTab;
import com.callarix.app.widget.tags.EditTagUtil;
import com.callarix.app.widget.tags.TagDataEntity;
import com.callarix.config.Constants;
import com.callarix.event.ClosePhotoProcessEvent;
import com.callarix.event.RefreshPhotoEvent;
import com.callarix.filter.FilterHolder;
import com.callarix.filter.FilterHolderFactory;
import com.callarix.util.DraweeHandler;
import com.callarix.util.DraweeLoadTask;
import com.callarix.util.PublicUtil;
import com.callarix.widget.components.WidgetCompoment;
import com.callarix.widget.components.WidgetController;
import com.callarix.widget.tags.TagsMarkWidget;
import com.callarix.widget.watermark.WaterMark;
import com.callarix.widget.watermark.WaterMarkWidget;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the listener for tab changes, strip item clicks, plain view clicks and
 * overlay widget clicks, so each callback reads the shared current record instead of keeping its
 * own state.
 */
public class EditPhotoActivity extends BaseActivity implements
		EditPictureBottomTab.OnTabChangedListener,
		AdapterView.OnItemClickListener,View.OnClickListener ,WidgetController.OnViewClickListener{
	private static final String TAG = EditPhotoActivity.class.getSimpleName();

	/**
	 * Extra keys: the rendered records go to the next screen, the subjects value is passed through
	 * unchanged, and the tag entity is read back from the tag editor's result.
	 */
	public static final String EXTRA_OP_RECORDERS = "image_op_recorders";
	public static final String EXTRA_OP_SUBJECTS = "subjects";
	public static final String EXTRA_PIGTAG = "pig_tag";

	/**
	 * Copies the caller's subjects extra forward, so that value survives every hop between
	 * screens.
	 */
	public static void launch(Activity act) {
		Intent intent = new Intent(act, EditPhotoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_OP_SUBJECTS,
				act.getIntent().getSerializableExtra(EXTRA_OP_SUBJECTS));
		act.startActivity(intent);
	}

	// TabView
	private EditPictureBottomTab functionTab; // 底部TabLayout

	// 相册列表
	private RecyclerView mPhotoTab;

	// 选中图片预览
	private SollaNorGpuImageView gpuimage;

	// AdjustBlurTouchView
	private AdjustBlurTouchView blurTouch;
	/**
	 * Built on first use by createProgressDialog and reused afterwards; cancelling it finishes the
	 * screen.
	 */
	private ProgressDialog mProgressDialog;

	// 水印控制对象
	private WMControllerCard mWMControllerCard;

	// 定义底部弹出卡片效果
	private CardView function_bar;

	// 智能滤镜
	private CheckBox smart_filter;
	// 添加标签按钮区域
	private LinearLayout addTagLayout;
	/**
	 * Rating buttons in the add-tag row; each one opens the tag editor with its own fixed type
	 * code.
	 */
	private View poor_layout;
	private View general_layout;
	private View nice_layout;
	private View best_layout;
	// 调节结果done or cancel
	private View adjust_title_view;
	private TextView adjust_title_label;
	private View adjust_title_cancel;
	private View adjust_title_ok;

	// 标签编辑
	private TagFunctionCard tagCard;
	/**
	 * Non-null only while a tag widget sits on the overlay; when it is null, the tag tab shows the
	 * add-tag row.
	 */
	private TagsMarkWidget tagWidget;

	// 滤镜
	private FilterFunctionCard filterCard;
	// 调节
	private AdjustFunctionCard adjustCard;

	// 水印与标签控件容器
	private WidgetController widgetController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo);
		// initCustomTitleBar must run before viewInit, because viewInit ends by calling
		// setCurrentTab on the functionTab created here.
		initCustomTitleBar();
		viewInit();

		// setPhotos relies on the adapter attached in viewInit; afterwards an empty group means
		// nothing is left to edit, so a toast is shown and the screen closes.
		setPhotos();
		if (PhotoRecordGroup.getInstance().isEmpty()) {
			PublicUtil.showToast(this, "图片已被删除[2]");
			finish();
		}

	}

	// 功能切换
	private void initCustomTitleBar() {
		final View titleView = getLayoutInflater().inflate(
				R.layout.editpicture_tab_view, null);
		functionTab = new EditPictureBottomTab(titleView);
		functionTab.setOnTabChangedListener(this);

		adjust_title_view = getLayoutInflater().inflate(
				R.layout.edipicture_adjust_titlebar, null);
		adjust_title_view.setVisibility(View.GONE);
		adjust_title_label = (TextView) adjust_title_view
				.findViewById(R.id.title_label);
		adjust_title_cancel = adjust_title_view.findViewById(R.id.adjust_cancel);
		adjust_title_ok = adjust_title_view.findViewById(R.id.adjust_ok);
		adjust_title_ok.setOnClickListener(this);
		adjust_title_cancel.setOnClickListener(this);

		// The tab strip becomes the centre view and the adjust bar a global view, so the adjust
		// bar can cover the tabs while a sub-card is open.
		mTitleBar = new TitleBar.Builder(this, ActionBarStyle.BLACK)
				.buttom(true).leftIcon(R.drawable.ico_back_white)
				.rightIcon(R.drawable.ico_next_post).hasPaddingRight(false)
				.addCenterView(titleView).addGlobalView(adjust_title_view)
				.build();
	}

	private void setPhotos() {
		mPhotoTab.getAdapter().notifyDataSetChanged();
	}

	private void viewInit() {
		mPhotoTab = (RecyclerView) findViewById(R.id.photo_tab);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false);
		mPhotoTab.setLayoutManager(layoutManager);
		final PhotoTabAdapter adapter = new PhotoTabAdapter(this, this);
		mPhotoTab.setAdapter(adapter);

		// 正方形
		gpuimage = (SollaNorGpuImageView) findViewById(R.id.gpuimage);
		// Ratio 1.0 keeps the preview square, and the widget overlay below is given a height equal
		// to the screen width so that it covers the same square.
		gpuimage.setRatio(1.0f);

		widgetController = (WidgetController) findViewById(R.id.widgetController);
		FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) widgetController
				.getLayoutParams();
		fl.height = Constants.ScreenWidth;
		widgetController.setLayoutParams(fl);
		widgetController.setOnViewClickListener(this);
		widgetController.setOnWidgetChangedListener(widgetChangedListener);

		blurTouch = (AdjustBlurTouchView) findViewById(R.id.blurTouch);
		blurTouch.setVisibility(View.GONE);
		function_bar = (CardView) findViewById(R.id.funtion_bar);
		function_bar.setGravity(Gravity.CENTER);

		addTagLayout = (LinearLayout) findViewById(R.id.addTagLayout);
		addTagLayout.setVisibility(View.GONE);
		poor_layout = findViewById(R.id.poor_layout);
		general_layout = findViewById(R.id.general_layout);
		nice_layout = findViewById(R.id.nice_layout);
		best_layout = findViewById(R.id.best_layout);
		poor_layout.setOnClickListener(this);
		general_layout.setOnClickListener(this);
		nice_layout.setOnClickListener(this);
		best_layout.setOnClickListener(this);

		// 智能滤镜
		smart_filter = (CheckBox) findViewById(R.id.smart_filter);
		smart_filter.setOnClickListener(this);

		functionTab.setCurrentTab(0);
	}

	/**
	 * Each child of the add-tag row scales up from 0 to full size over 300 ms, and each child
	 * starts 0.3 × 300 = 90 ms after the previous one, in normal order.
	 */
	private void setTagLayoutAnimation() {
		// 使用ScaleAnimation
		ScaleAnimation animation = new ScaleAnimation(0.0f, 1, 0.0f, 1);
		// 设置动画时间
		animation.setDuration(300);
		LayoutAnimationController lac = new LayoutAnimationController(animation,
				0.3f);
		lac.setOrder(0);
		addTagLayout.setLayoutAnimation(lac);

	}

	private void removeTagLayoutAnimation() {
		addTagLayout.setLayoutAnimation(null);
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setPhotos();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the tag editor is handled; a null entity from the result
		// removes the current tag.
		if (requestCode == EditTagUtil.EDIT_TAG_ACTIVITY_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			TagDataEntity entity = data.getParcelableExtra(EXTRA_PIGTAG);
			setTagToCurrentPic(entity);
		}
	}

	// 标签设置到当前选择图片上
	private void setTagToCurrentPic(TagDataEntity entity) {
		// A non-null entity is stored on the record and then shown: the widget is created and
		// added once, and later calls only update its content and position. A null entity removes
		// the widget view.
		if (entity != null) {
			PhotoOperationRecord record = PhotoRecordGroup.getInstance()
					.getCurrentRecord();
			record.setTag(entity);
			if (tagWidget == null) {
				tagWidget = new TagsMarkWidget(this);
				tagWidget.setTag(entity);
				tagWidget.setTagPosition(record.getTagLeft(),
						record.getTagTop());
				widgetController.addWidget(tagWidget);
				addTagLayout.setVisibility(View.GONE);
			} else {
				tagWidget.setTag(entity);
				tagWidget.setTagPosition(record.getTagLeft(),
						record.getTagTop());
				tagWidget.refreshLayout();
			}
		} else {
			removeTagWidgetView();
		}
	}

	/**
	 * Restores the whole preview from the record that loadCurrentRecord returns: the filter
	 * selection, the adjust model, the watermark widgets and the tag. It runs on resume and after
	 * each strip selection.
	 */
	private void loadPreviewImage() {
		PhotoOperationRecord record = PhotoRecordGroup.getInstance()
				.loadCurrentRecord(gpuimage);
		if (record != null) {
			if (!TextUtils.isEmpty(record.getFiltername())) {
				// A record whose filter name equals this literal was made with the smart filter,
				// so the checkbox is ticked and the filter card's selection is cleared. Any other
				// name focuses that filter in the card, and an empty name scrolls the card back to
				// the first filter.
				if (record.getFiltername().equals("智能")) {
					smart_filter.setChecked(true);
					toggleSmartFilter(smart_filter.isChecked());
				} else {
					smart_filter.setChecked(false);
					if (filterCard != null) {
						filterCard.focusFilterHolder(record.getFilter());
					}
				}
			} else {
				smart_filter.setChecked(false);
				if (filterCard != null) {
					filterCard.scrollToFirst();
				}
			}

			if (adjustCard != null) {
				adjustCard.bindAdjustModel(record.getAdjustGroup());
			}

			// Drawable widgets from the previous photo are cleared first; otherwise they would
			// stay stacked on the overlay of the new photo.
			widgetController.removeAllDrawableWidget();

			List<WaterMarkWidget> widgets = record.getWidgets();
			if (widgets != null && !widgets.isEmpty()) {
				int size = widgets.size();
				for (int i = 0; i < size; i++) {
					WaterMarkWidget widget = widgets.get(i);
					// Each widget gets back its saved shape values from the cache keyed by its
					// toString(); onShapeChanged writes to the same key.
					widget.setDefaultValues(record.getWaterCache(
							widget.toString()).values);
					widgetController.addWidget(widgets.get(i));
				}
			}
			setTagToCurrentPic(record.getTag());
		}
	}

	@Override
	public void onTabChanged(int item) {
		switch (item) {
		// Each tab builds its card lazily on the first visit and reuses it afterwards. Only the
		// tag tab plays the row animation and can show the add-tag row.
		case EditPictureBottomTab.ITEM_WATER: {
			// 打标
			removeTagLayoutAnimation();
			if (mWMControllerCard == null) {
				mWMControllerCard = new WMControllerCard(this);
				mWMControllerCard.setOnWMSelectedListener(wmSelectedListener);
			}
			changeFuncCard(mWMControllerCard);
			addTagLayout.setVisibility(View.GONE);
		}
			break;
		case EditPictureBottomTab.ITEM_TAG: {
			// 标签
			setTagLayoutAnimation();
			if (tagCard == null) {
				tagCard = new TagFunctionCard(this);
			}
			changeFuncCard(tagCard);
			// The add-tag row is hidden once a tag widget exists, so each photo gets at most one
			// tag.
			if (tagWidget != null) {
				addTagLayout.setVisibility(View.GONE);
			} else {
				addTagLayout.setVisibility(View.VISIBLE);
			}
		}
			break;
		case EditPictureBottomTab.ITEM_FILTER: {
			// 滤镜
			removeTagLayoutAnimation();
			if (filterCard == null) {
				filterCard = new FilterFunctionCard(this);
				filterCard.setOnFilterSelectedListener(filterListener);
			}
			changeFuncCard(filterCard);
			filterCard.scrollToCurrent();
			addTagLayout.setVisibility(View.GONE);
		}
			break;
		case EditPictureBottomTab.ITEM_ADJUST: {
			// 调节
			removeTagLayoutAnimation();
			if (adjustCard == null) {
				adjustCard = new AdjustFunctionCard(this);
				adjustCard.setOnAdjustCallback(adjustCallback);
				adjustCard.bindAdjustManager(gpuimage, blurTouch);
			}
			// The record's adjust group is created if needed before it is used, and its filter
			// group replaces the preview filter so that adjustments show live.
			PhotoOperationRecord record = PhotoRecordGroup.getInstance()
					.getCurrentRecord();
			record.createAdjustIfNeed();

			gpuimage.setFilter(record.getAdjustGroup().getFilterGroup());

			if (adjustCard != null) {
				adjustCard.bindAdjustModel(record.getAdjustGroup());
			}

			changeFuncCard(adjustCard);
			addTagLayout.setVisibility(View.GONE);
		}
			break;
		}
	}

	/**
	 * Recycling is turned off and the inner layout is forced to be replaced, so the previous
	 * card's layout is not kept when a card of another type is set.
	 */
	private void changeFuncCard(Card card) {
		function_bar.setRecycle(false);
		function_bar.setForceReplaceInnerLayout(true);
		function_bar.setCard(card);
		function_bar.requestLayout();
	}

	/**
	 * The dialog object is created once; the message is reset on every call, so later calls can
	 * show different text.
	 */
	private void createProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
		}

		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag snapshot must be saved before setCurrent moves the index; in the other order it
		// would be stored on the newly selected record.
		saveCurrentTagWidget();
		PhotoRecordGroup.getInstance().setCurrent(position);
		loadPreviewImage();
	}

	private void saveCurrentTagWidget() {
		// A tag widget with content is stored as a bitmap on the current record; in every other
		// case any earlier cached tag bitmap is removed.
		if (tagWidget != null && tagWidget.getContent() != null){
			PhotoRecordGroup
			.getInstance()
			.getCurrentRecord()
			.createTagCacheBitmap(
					PublicUtil.saveViewBitmap(tagWidget.getContent()));
		} else {
			PhotoRecordGroup.getInstance().getCurrentRecord().removeTagCacheBitmap();
		}
	}

	@Override
	public void onLeftActionClick() {
		onBackPressed();
	}

	@Override
	public void onRightActionClick() {
		super.onRightActionClick();
		// The current tag is saved first, so the record being edited is rendered with its latest
		// tag. When rendering finishes, the callback starts the next screen with the records and
		// the subjects extra, then closes the dialog.
		createProgressDialog("处理中");
		saveCurrentTagWidget();
		PhotoRecordGroup.getInstance().makeAllPhoto(this,
				Constants.ScreenWidth,
				new PhotoRecordGroup.OnFinallFilterListener() {
					@Override
					public void onFinalFilter(
							ArrayList<PhotoOperationRecord> opRecorders) {
						Intent i = new Intent(EditPhotoActivity.this,
								EditFoodCommentActivity.class);
						i.putParcelableArrayListExtra(EXTRA_OP_RECORDERS,
								opRecorders);
						i.putExtra(EXTRA_OP_SUBJECTS, getIntent()
								.getSerializableExtra(EXTRA_OP_SUBJECTS));
						startActivity(i);
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				});

	}

	@Override
	public void onBackPressed() {
		// All overlay widgets and child views are removed, and a refresh event is posted before
		// the screen closes, so other listeners can reload the photos.
		widgetController.removeAllDrawableWidget();
		widgetController.removeAllViews();
		EventBus.getDefault().post(new RefreshPhotoEvent());
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Clears the shared adjust state held by AdjustManagers, so a later editing session does
		// not start with it.
		AdjustManagers.clear();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The blur touch view is hidden again on every resume, because only an open adjust
		// sub-card should show it.
		loadPreviewImage();
		blurTouch.setVisibility(View.GONE);
	}

	WMListCard.OnWMSelectedListener wmSelectedListener = new WMListCard.OnWMSelectedListener() {
		@Override
		public void onWMSelected(WaterMark waterMark) {
			PhotoOperationRecord record = PhotoRecordGroup.getInstance()
					.getCurrentRecord();
			// Caps watermarks per record: with 4 already placed a fifth is added, and with 5 a
			// toast is shown instead.
			if (record.getWaterCount() < 5) {
				createWaterWidget(waterMark);
			} else {
				PublicUtil.showToast(getApplicationContext(),
						R.string.your_bigger_isnot_high);
			}
		}
	};

	private FilterFunctionCard.OnFilterSelectedListener filterListener = new FilterFunctionCard.OnFilterSelectedListener() {
		@Override
		public void onFilterSelected(FilterHolder holder) {
			// Picking a regular filter unticks the smart checkbox, so the checkbox and the
			// record's filter stay in step.
			smart_filter.setChecked(false);
			PhotoRecordGroup.getInstance().setCurrentRecorderFilter(gpuimage,
					holder);
		}
	};

	private AdjustFunctionCard.OnAdjustCallback adjustCallback = new AdjustFunctionCard.OnAdjustCallback() {
		@Override
		public void onAdjustCardOpen(AdjustBaseCard card) {
			// Opening a sub-card hides the smart checkbox and the photo strip, so the photo cannot
			// change while an adjustment is pending.
			changeFuncCard(card);
			adjust_title_label.setText(card.getName());
			adjust_title_view.setVisibility(View.VISIBLE);
			smart_filter.setVisibility(View.GONE);
			mPhotoTab.setVisibility(View.GONE);
		}
	};

	@Override
	public void onClick(View v) {
		// Cancel and ok both put the adjust card back and restore the hidden views; only the last
		// call differs, rolling back or confirming the change.
		if (v == adjust_title_cancel) {
			changeFuncCard(adjustCard);
			adjust_title_view.setVisibility(View.GONE);
			smart_filter.setVisibility(View.VISIBLE);
			blurTouch.setVisibility(View.GONE);
			adjustCard.rollbackCurrent();
			mPhotoTab.setVisibility(View.VISIBLE);
		} else if (v == adjust_title_ok) {
			changeFuncCard(adjustCard);
			adjust_title_view.setVisibility(View.GONE);
			smart_filter.setVisibility(View.VISIBLE);
			blurTouch.setVisibility(View.GONE);
			adjustCard.confirmCurrent();
			mPhotoTab.setVisibility(View.VISIBLE);
		} else if (v == poor_layout) {
			// Each rating button passes its own type code to the editor, with no name, hint or
			// price filled in.
			addTag(3);
		} else if (v == general_layout) {
			addTag(2);
		} else if (v == nice_layout) {
			addTag(1);
		} else if (v == best_layout) {
			addTag(4);
		} else if (v == smart_filter) {
			// A ticked box applies the smart filter and an unticked one applies the
			// getYuantuFilter holder; the filter card is then synced to match.
			if (smart_filter.isChecked()) {
				PhotoRecordGroup.getInstance().setCurrentRecorderFilter(
						gpuimage, FilterHolderFactory.getSmartFilter());
			} else {
				PhotoRecordGroup.getInstance().setCurrentRecorderFilter(
						gpuimage, FilterHolderFactory.getYuantuFilter());
			}
			toggleSmartFilter(smart_filter.isChecked());
		}
	}

	private void addTag(long type) {
		PhotoOperationRecord record = PhotoRecordGroup.getInstance().getCurrentRecord();
		if (record != null) {
			EditTagUtil.startToEditTagActivity(this,
					record.getSrcPath(),
					type, null, null, 0);
		}
	}

	/**
	 * While smart is on no card filter is selected; turning it off returns the card to its first
	 * entry.
	 */
	private void toggleSmartFilter(boolean isChecked) {
		if (isChecked) {
			if (filterCard != null) {
				filterCard.cancelAllSelected();
			}
		} else {
			if (filterCard != null) {
				filterCard.scrollToFirst();
			}
		}
	}

	@Override
	public void onClick(WidgetCompoment viewWidget) {
		PhotoOperationRecord record = PhotoRecordGroup.getInstance()
				.getCurrentRecord();
		// When the current record holds a tag, the editor opens prefilled with its type, name,
		// hint and price.
		TagDataEntity entity = record.getTag();
		if (entity == null) {
			return;
		}
		EditTagUtil.startToEditTagActivity(this,
				record.getSrcPath(), entity.getSupport_type(),
				entity.getName(), entity.getHint(), entity.getPrice());
	}

	@Override
	public void onLongClick(WidgetCompoment viewWidget) {
		// Only tag widgets can be deleted by long press; confirming removes the tag from the
		// record and then takes the widget off the overlay.
		if (viewWidget instanceof TagsMarkWidget){
	        AlertDialog mDeletAlertDialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.dialog_title_tip_defalut).setMessage(R.string.editPic_del_label_title)
	                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        PhotoOperationRecord record = PhotoRecordGroup.getInstance()
	    							.getCurrentRecord();
	    					record.removeTag();
	    					removeTagWidgetView();
	                    }
	                }).setNegativeButton(R.string.cancel, null).create();
	        if (!mDeletAlertDialog.isShowing()){
	        	mDeletAlertDialog.show();
	        }
		}
	}
	
	private WidgetController.OnWidgetChangedListener widgetChangedListener = new WidgetController.OnWidgetChangedListener(){
		@Override
		public void onPositionChanged(WidgetCompoment widget, float translateX, float translateY) {
			// Only the tag's position is tracked by this listener, and it is written to the record
			// so that later reloads place the tag where it was dragged.
			if (widget == tagWidget){
				PhotoOperationRecord record = PhotoRecordGroup.getInstance()
						.getCurrentRecord();
				record.setTagPosition(translateX, translateY);
			}
		}

		@Override
		public void onShapeChanged(WidgetCompoment widget, float[] values) {
			// Casts to WaterMarkWidget, so shape changes are expected only from watermark widgets;
			// the values go into the cache keyed by the widget's toString().
			WaterMarkWidget water = (WaterMarkWidget) widget;
			PhotoRecordGroup.getInstance().getCurrentRecord()
					.getWaterCache(water.toString()).setValues(values);
		}

		@Override
		public void onWidgetRemoveListener(WidgetCompoment widget) {
			if (widget instanceof WaterMarkWidget) {
				PhotoRecordGroup.getInstance().getCurrentRecord()
						.removeWaterCache((WaterMarkWidget) widget);
			}
		}
	};

	private void removeTagWidgetView() {
		// The field is set to null after removal, so the next tag result creates a new widget. The
		// add-tag row is shown again only when the tab at index 1 is current.
		widgetController.removeWidget(tagWidget);
		tagWidget = null;
		if (functionTab.getCurrentTab() == 1) {
			addTagLayout.setVisibility(View.VISIBLE);
		} else {
			addTagLayout.setVisibility(View.GONE);
		}
	}
	
	private void createWaterWidget(final WaterMark waterMark){
		DraweeHandler.getInstance().loadImage(this, Uri.parse(waterMark.getIconPath()), new DraweeLoadTask.OnLoaderCallback() {
			
			@Override
			public void onLoaded(final Bitmap bmp) {
				// The icon may arrive off the UI thread, so widget creation is posted to the
				// overlay view. The widget is registered on the record, added and then selected.
				widgetController.post(new Runnable() {
					@Override
					public void run() {
						WaterMarkWidget waterWidget = new WaterMarkWidget(widgetController, bmp, waterMark);
						PhotoRecordGroup.getInstance().getCurrentRecord()
								.addWaterMark(waterWidget, waterMark);
						widgetController.addWidget(waterWidget);
						widgetController.selectWidget(waterWidget);
					}
				});
			}
		});
	}
	
	/**
	 * Handled by EventBus on the main thread; any posted ClosePhotoProcessEvent closes this
	 * screen.
	 */
	public void onEventMainThread(ClosePhotoProcessEvent event){
		finish();
	}
}
