/*
 * Holds one picture on the editing screen: it decodes a scaled bitmap from the file path in its
 * arguments, shows a filtered preview in an ImageView through ImageLoader, and overlays tags
 * through TagEditControlView. While no tag data is set, a menu of four grade buttons can be shown,
 * and a grade tap, a tag click or a confirmed long press each hand off to TagUtil.startTagEdit.
 * Filtering state is shared between originalBitmap, filteredBitmap, currentFilter and a
 * GpuFilterHelper plus a GPUImageView supplied by the host. createFilterHelper and setGpuImageView
 * must run before the filter methods use them, and the host must be an EditPictureActivity.
 */
package com.callarix.app.post.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callarix.R;
import com.callarix.app.post.EditPictureActivity;
import com.callarix.app.widget.tags.PictureTag;
import com.callarix.app.widget.tags.TagEditControlView;
import com.callarix.app.widget.tags.TagUtil;
import com.callarix.config.Constants;
import com.callarix.filter.FilterManager;
import com.callarix.filter.FilterType;
import com.callarix.filter.ImageLoader;
import com.callarix.gpu.GpuFilterHelper;
import com.callarix.pb.SollanorProto;
import com.callarix.util.BitmapUtil;
import com.callarix.util.DensityUtil;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditPictureFragment extends Fragment implements View.OnClickListener,
		TagEditControlView.OnTagLongPressListener, TagEditControlView.OnTagClickListener,
		TagEditControlView.OnEmptyClickListener
{
	public static final String TAG = EditPictureFragment.class.getSimpleName();

	/**
	 * Path and tag go into the arguments so they come back in onCreate when the fragment is
	 * recreated.
	 */
	public static EditPictureFragment newInstance(String path, PictureTag tag)
	{
		EditPictureFragment fragment = new EditPictureFragment();
		Bundle args = new Bundle();
		args.putString("pic_path", path);
		args.putSerializable("tag_data", tag);
		fragment.setArguments(args);
		return fragment;
	}

	private String picPath;
	PictureTag tagData;
	Bitmap filteredBitmap;
	private Bitmap originalBitmap;

	private View rootView; // 仅此作用：防止Fragment重复创建布局导致死机

	private LinearLayout fingerMenu;

	ImageView imageView;
	TagEditControlView tagControlView;

	private LinearLayout bestLayout;
	private LinearLayout niceLayout;
	private LinearLayout generalLayout;
	private LinearLayout poorLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		picPath = getArguments().getString("pic_path");
		tagData = (PictureTag) getArguments().getSerializable("tag_data");
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Window window = progressDialog.getWindow();
		// The dialog window is a 400 by 400 box placed from the top-left, and both offsets use the
		// screen width, e.g. a width of 1080 gives x = y = (1080 - 400) / 2 = 340, which centres
		// it horizontally.
		window.setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager.LayoutParams lp = window.getAttributes();
		int width = 400;
		lp.width = width;
		lp.height = width;
		lp.x = (Constants.screenWidth - width) / 2;
		lp.y = (Constants.screenWidth - width) / 2;
		window.setAttributes(lp);

		// setFilterType returns at once while currentFilter is null, so this default must be set
		// here.
		currentFilter = FilterManager.getDefault();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A cached view is reused across onCreateView calls and first detached from its old
		// parent, since a view that has a parent can't be added to another; image loading and
		// listener binding run only the first time.
		if (rootView != null)
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) parent.removeView(rootView);
		}
		else
		{
			imageLoader = new ImageLoader(getActivity());
			rootView = inflater.inflate(R.layout.adapter_edit_pic, null);

			fingerMenu = (LinearLayout) rootView.findViewById(R.id.edit_tag_fingermenu);
			imageView = (ImageView) rootView.findViewById(R.id.edit_tag_imageView);
			tagControlView = (TagEditControlView) rootView.findViewById(R.id.edit_tag_controlView);
			bestLayout = (LinearLayout) rootView.findViewById(R.id.best_layout);
			niceLayout = (LinearLayout) rootView.findViewById(R.id.nice_layout);
			generalLayout = (LinearLayout) rootView.findViewById(R.id.general_layout);
			poorLayout = (LinearLayout) rootView.findViewById(R.id.poor_layout);

			bindClickListeners();
			loadImage();
		}
		return rootView;
	}

	private void loadImage()
	{
		// picPath is an absolute file path, turned into a file URI so the content resolver can
		// open it.
		Uri uri = Uri.parse("file://" + picPath);

		try
		{
			// Decoding is bounded by Constants.maxImageSize in both dimensions; any exception,
			// e.g. a missing file, shows a toast, finishes the host and skips registering the tag
			// listeners.
			originalBitmap = BitmapUtil.decodeScaledBitmap(getActivity().getContentResolver(), 
					uri, Constants.maxImageSize, Constants.maxImageSize);
			imageLoader.loadFilteredImage(originalBitmap, currentFilter, imageView);
			((EditPictureActivity)getActivity()).refreshFirstPage();
		}
		catch (Exception e)
		{
			DensityUtil.showToast(getActivity(), R.string.photo_not_found);
			getActivity().finish();
			return;
		}

		tagControlView.setLongPressListener(this);
		tagControlView.setTagClickListener(this);
		tagControlView.setEmptyClickListener(this); // 非标签区域点击
	}

	private void bindClickListeners()
	{
		bestLayout.setOnClickListener(this);
		niceLayout.setOnClickListener(this);
		generalLayout.setOnClickListener(this);
		poorLayout.setOnClickListener(this);
	}

	GPUImageView gpuImageView;

	public void setGpuImageView(GPUImageView gpuImageView)
	{
		this.gpuImageView = gpuImageView;
	}

	public void applyFilter()
	{
		// Does nothing until setGpuImageView has been called.
		if (gpuImageView != null)
		{
			filterApplied = true;
			// Prefers the live filtered bitmap and falls back to the original; the ratio is width
			// over height, e.g. 1200 by 900 gives 1.333.
			if(filteredBitmap != null && !filteredBitmap.isRecycled()) {
                gpuImageView.setRatio((float) filteredBitmap.getWidth() / filteredBitmap.getHeight());
                gpuImageView.setImage(filteredBitmap);
            } else if (originalBitmap != null && !originalBitmap.isRecycled()) {
                gpuImageView.setRatio((float) originalBitmap.getWidth() / originalBitmap.getHeight());
                gpuImageView.setImage(originalBitmap);
            }
			gpuImageView.setFilter(filterHelper.getFilter());
		}
	}

	private boolean filterApplied;

	public boolean isFilterApplied()
	{
		return filterApplied;
	}

	@Override
	public void onPause()
	{
		// Re-shows the grade menu for untagged pictures so that it is visible when the page comes
		// back, and pauses the loader while the fragment is not resumed.
		showFingerMenu();
		imageLoader.setActive(false);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		imageLoader.setActive(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The decoded original is recycled once the fragment is destroyed.
		if(originalBitmap != null && !originalBitmap.isRecycled())
			originalBitmap.recycle();
	}

	public void setTagData(PictureTag tagData)
	{
		this.tagData = tagData;
		// Needs the view to exist, since tagControlView is assigned only in onCreateView.
		tagControlView.setTagData(picPath, tagData);
	}

	public List<SollanorProto.PicTag> getPicTags()
	{
		PointF point = tagControlView.getCenterPos();
		// Passes the control view's centre point and its current tag entity to TagUtil, which
		// converts them into protos.
		return TagUtil.toPicTags(point.x, point.y, tagControlView.getTagDataEntity());
	}

	private FilterType currentFilter;

	// 处理滤镜图标选择效果逻辑
	public void setFilterType(FilterType type)
	{
		// Choosing the current filter again does nothing.
		if (currentFilter == null || currentFilter.equals(type)) return;
		currentFilter = type;
		// The filter named as the original image drops any filtered bitmap, so later applyFilter
		// and refreshFilter calls use the original; this branch also needs filterHelper and
		// gpuImageView to be set.
		if (currentFilter.name.equals("原图"))
		{
			if(filteredBitmap != null && !filteredBitmap.isRecycled())
			{
				filteredBitmap.recycle();
				filteredBitmap = null;
			}
			Bitmap mp = filterHelper.process(originalBitmap, false);
			imageView.setImageBitmap(mp);
			gpuImageView.deleteImage();
			gpuImageView.setImage(originalBitmap);
			gpuImageView.setFilter(filterHelper.getFilter());
		}
		else
		{
			// Other filters load asynchronously, so filteredBitmap keeps its previous value until
			// the callback delivers the new one.
			imageLoader.loadFilteredImage(originalBitmap, currentFilter, imageView, new ImageLoader.OnGetBitmap() {

				@Override
				public void onGetBitmap(Bitmap bitmap)
				{
					filteredBitmap = bitmap;
				}
			});
		}
	}

	public FilterType getFilterType()
	{
		return currentFilter;
	}

	@Override
	public void onClick(View view)
	{
		// 评分：4 最佳, 1 不错, 2 一般, 3 差
		long grade = 1L;
		int id = view.getId();
		if (id == R.id.best_layout) grade = 4L;
		else if (id == R.id.nice_layout) grade = 1L;
		else if (id == R.id.general_layout) grade = 2L;
		else if (id == R.id.poor_layout) grade = 3L;

		// An id that matches no layout keeps grade 1; the edit starts with no labels, no prices
		// and extra id 0, and the menu is then hidden.
		TagUtil.startTagEdit(getActivity(), picPath, grade, null, null, 0L);
		fingerMenu.setVisibility(View.INVISIBLE);
	}

	private void showFingerMenu()
	{
		// Once setTagData supplies a tag, onEmptyClick and onPause leave the menu as it is.
		if (tagData == null)
		{ // 未评分(未贴标)时，才能弹指标面板阿
			fingerMenu.setVisibility(View.VISIBLE);
		}
	}

	private void hideFingerMenu()
	{
		if (tagData == null)
		{ // 未评分(未贴标)时，才能隐藏面板阿
			fingerMenu.setVisibility(View.INVISIBLE);
		}
	}

	private ProgressDialog progressDialog;

	@Override
	public void onTagLongPress()
	{
		// The dialog is built once and reused, and show is skipped while it is already visible, so
		// repeated long presses don't stack it.
		if (confirmDialog == null)
		{
			confirmDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_tip_defalut)
					.setMessage(R.string.editPic_del_label_title)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							// Confirming starts a tag edit with grade 0 and no labels, prices or
							// extra id.
							TagUtil.startTagEdit(getActivity(), picPath, 0, null, null, 0);
						}
					}).setNegativeButton(R.string.cancel, null).create();
		}
		if (!confirmDialog.isShowing())
		{
			confirmDialog.show();
		}
	}

	private AlertDialog confirmDialog;

	@Override
	public void onTagClick()
	{
		PictureTag pTag = tagControlView.getTagDataEntity();
		// Reopens the editor with every field of the tag currently shown.
		TagUtil.startTagEdit(getActivity(), picPath, pTag.grade, pTag.labels, pTag.prices, pTag.extraId);
	}

	@Override
	public void onEmptyClick()
	{
		// Toggles the menu, subject to the tag check inside show and hide.
		if (fingerMenu.getVisibility() != View.VISIBLE)
		{
			showFingerMenu();
		}
		else
		{
			hideFingerMenu();
		}
	}

	private ImageLoader imageLoader;

	public GpuFilterHelper getFilterHelper()
    {
		return filterHelper;
    }
	
	GpuFilterHelper filterHelper;
	/**
	 * Must run before applyFilter, refreshFilter or choosing the original filter, because each of
	 * them reads filterHelper.
	 */
	public void createFilterHelper() {
		filterHelper = new GpuFilterHelper();
    }
	
	public void releaseFilterHelper() {
		filterHelper.release();
    }

	public void refreshFilter() {
		// Updates the helper's filter, renders it on the filtered bitmap or else the original into
		// the ImageView, then pushes the same source and filter to the GPU view through
		// applyFilter.
		filterHelper.updateFilter();
		Bitmap src = (filteredBitmap != null && !filteredBitmap.isRecycled()) ? filteredBitmap : originalBitmap;
        Bitmap mp = filterHelper.process(src, false);
		imageView.setImageBitmap(mp);
		applyFilter();
    }
	
}
