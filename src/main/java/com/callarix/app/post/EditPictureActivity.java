/*
 * Edits one or more pictures before posting, with filters, adjustments and name tags. start saves
 * the path list as JSON in shared preferences, and onCreate reads it back. With no paths it shows
 * a toast and closes; otherwise initViews wires the GPU image view, the filter and adjust lists,
 * and the pager. The title bar holds a tab view for filter versus adjust, plus an adjust title bar
 * with cancel and OK buttons. switchList keeps the visible list in step with currentTab.
 * onPageSelected and onTabSelected give the adjust adapter the current page's filter helper. A
 * broadcast with edit_finish false goes out on create, and one with true on finish, back and
 * destroy.
 */
package com.callarix.app.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.BaseActivity;
import com.callarix.app.post.adapter.AdjustAdapter;
import com.callarix.app.post.adapter.EditPictureFragment;
import com.callarix.app.post.adapter.FilterAdapter;
import com.callarix.app.post.adapter.PictureFragmentAdapter;
import com.callarix.app.post.adapter.PictureItemClickListener;
import com.callarix.app.widget.AdjustBlurTouchView;
import com.callarix.app.widget.TabBar;
import com.callarix.app.widget.TitleBarConfig;
import com.callarix.app.widget.pageView.CustomPageIndicator;
import com.callarix.app.widget.tags.PictureTag;
import com.callarix.common.Constants;
import com.callarix.filter.FilterType;
import com.callarix.pb.SollanorProto;
import com.callarix.util.DensityUtil;
import com.google.gson.Gson;

import it.gmariotti.cardslib.library.view.CardView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 标签编辑页面
 * 顶部为POST模式
 */
public class EditPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        android.view.View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, PictureItemClickListener, TabBar.TabListener {
    public static final String TAG = EditPictureActivity.class.getSimpleName();
    // 编辑图片的路径
    private ArrayList<String> picturePaths;
    // 处理图片过程中的状态漫
    ProgressDialog progressDialog;
    // 顶部标题栏tab
    private TabBar tabBar;
    // 调整栏标题
    private View adjustTitleBar;
    private TextView adjustTitleLabel;
    private View adjustCancelButton;
    private View adjustOkButton;
    // 编辑栏tab位置
    private int currentTab;
    // 提示添加标签栏
    private TextView tipText;
    private RelativeLayout tipLayout;
    // 预览大图滚动列表,初始化在布局文件中，编辑图片的路径决定滚动列表中Item的个数
    ViewPager pictureViewPager;
    // 页面指示器
    CustomPageIndicator pageIndicator;
    // 选择滤镜的栏目
    private RecyclerView filterList;
    // 美图调整的栏目
    private RecyclerView adjustList;
    // 预览大图的适配器
    PictureFragmentAdapter pagerAdapter;
    // 选择滤镜的适配器
    private FilterAdapter filterAdapter;
    // 美图调整的适配器
    AdjustAdapter adjustAdapter;
    // 美图调整栏的卡片视图
    CardView adjustBar;
    // GPU美图处理view
    GPUImageView gpuImage;
    // 调整模糊时的触摸view
    private AdjustBlurTouchView blurTouchView;
    /**
     * This object is given to AdjustAdapter. FilterAdapter gets the activity itself as its
     * listener, so filter clicks reach onItemClick.
     */
    private PictureItemClickListener adapterCallbacks = new PictureAdapterCallbacks(this);

    /**
     * 跳入编辑美图页面
     * @param activity
     * @param paths 编辑图片的路径
     */
    public static void start(Activity activity, ArrayList<String> paths) {
        // The paths go through the private preferences file cut_path_cache under key resultJson,
        // not an intent extra. commit writes synchronously, so the list is stored before
        // startActivity and onCreate can read it back.
        String key = "cut_path_cache";
        SharedPreferences sharedPreferences = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sharedPreferences.edit();
        String resultJson = new Gson().toJson(paths);
        et.putString("resultJson", resultJson);
        et.commit();
        activity.startActivity(new Intent(activity, EditPictureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);
        initTitleBar();
        // Sent before anything else is set up, with edit_finish false. The finish, back and
        // destroy paths later send the same action with true.
        Intent intent = new Intent("com.callarix.action.edit_picture_finish");
        intent.putExtra("edit_finish", false);
        sendBroadcast(intent);
        titleBar.setConfirmEnabled(true);

        // picturePaths starts empty, so it is not null when nothing was stored. The size check
        // below also covers a null result from Gson.
        picturePaths = new ArrayList<>();
        String key = "cut_path_cache";
        SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        String resultJson = sharedPreferences.getString("resultJson", null);

        if (!TextUtils.isEmpty(resultJson)) {
            picturePaths = new Gson().fromJson(resultJson, new PicListTypeToken(this).getType());
        }

        if (picturePaths != null && picturePaths.size() != 0) {
            initViews();
        } else {
            DensityUtil.showToast(this, "图片已被删除[2]");
            finish();
        }
    }

    /**
     * 标题栏初始化
     */
    private void initTitleBar() {
        // The tab view becomes the title and the adjust bar the extra title view, hidden at first.
        // This activity handles tab selection and both adjust buttons.
        View tabView = getLayoutInflater().inflate(R.layout.editpicture_tab_view, null);
        tabBar = new TabBar(tabView);
        tabBar.setTabListener(this);
        adjustTitleBar = getLayoutInflater().inflate(R.layout.edipicture_adjust_titlebar,
                null);
        adjustTitleBar.setVisibility(View.GONE);
        adjustTitleLabel = (TextView) adjustTitleBar.findViewById(R.id.title_label);
        adjustCancelButton = adjustTitleBar.findViewById(R.id.adjust_cancel);
        adjustOkButton = adjustTitleBar.findViewById(R.id.adjust_ok);
        adjustOkButton.setOnClickListener(this);
        adjustCancelButton.setOnClickListener(this);
        titleBar = new TitleBarConfig.TitleBarBuilder(this, TitleStyle.POST).setShowConfirm(true).setTitleView(tabView).setExtraTitleView(adjustTitleBar).build();
    }

    /**
     * 退出调整美图模式
     */
    private void exitAdjustMode() {
        // Hides the adjust title and adjust bar, then shows the list for the tab that was active
        // before.
        adjustTitleBar.setVisibility(View.GONE);
        adjustBar.setVisibility(View.GONE);
        switchList(currentTab);
    }

    /**
     * Hides both lists and shows the adjust title bar with the given text.
     */
    private void showTitle(String title) {
        filterList.setVisibility(View.GONE);
        adjustList.setVisibility(View.GONE);
        adjustTitleBar.setVisibility(View.VISIBLE);
        adjustTitleLabel.setText(title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Adds the tag to whichever page is showing. An intent without a pig_tag extra changes
        // nothing.
        PictureTag pictureTag = (PictureTag) intent.getSerializableExtra("pig_tag");

        if (pictureTag != null) {// 确认输入美食名类型的标签
            int position = pictureViewPager.getCurrentItem();
            pagerAdapter.addTag(pictureViewPager, position, pictureTag);
        }
    }

    @Override
    public void onConfirm() {// 点击确认按钮进行美图操作
        showProgress(getString(R.string.pic_processing));
        startProcessTask();
    }

    /**
     * 初始化页面view
     */
    public void initViews() {
        // Ratio 1 on the GPU view, and a pager sized to screen width in both directions, give
        // square previews.
        gpuImage = (GPUImageView) findViewById(R.id.gpuimage);
        gpuImage.setRatio(1);
        gpuImage.setOnClickListener(this);
        blurTouchView = (AdjustBlurTouchView) findViewById(R.id.blurTouch);
        blurTouchView.setVisibility(View.GONE);
        pictureViewPager = (ViewPager) findViewById(R.id.editPic_lvp);
        pageIndicator = (CustomPageIndicator) findViewById(R.id.editPic_cpi_pager);

        filterList = (RecyclerView) findViewById(R.id.editPic_rv_filter);
        adjustList = (RecyclerView) findViewById(R.id.editPic_rv_adjust);
        tipText = (TextView) findViewById(R.id.tip);
        tipLayout = (RelativeLayout) findViewById(R.id.edit_tip_rl);

        // Each list gets its own horizontal layout manager; one manager is not shared between both
        // lists.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.a(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(manager);
        filterList.setHasFixedSize(true);
        filterAdapter = new FilterAdapter(this, this);
        filterList.setAdapter(filterAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.a(LinearLayoutManager.HORIZONTAL);
        adjustList.setLayoutManager(linearLayoutManager);
        adjustList.setHasFixedSize(true);

        adjustList.setFitsSystemWindows(true);

        // The adjust adapter receives the GPU view and the blur touch view before the list uses
        // it.
        adjustAdapter = new AdjustAdapter(this, adapterCallbacks);
        adjustAdapter.bindViews(gpuImage, blurTouchView);
        adjustList.setAdapter(adjustAdapter);
        // Keeps up to five pages on either side of the current one attached.
        pictureViewPager.setOffscreenPageLimit(5);
        ViewGroup.LayoutParams lp = pictureViewPager.getLayoutParams();
        lp.width = Constants.screenWidth;
        lp.height = Constants.screenWidth;
        pictureViewPager.setLayoutParams(lp);
        adjustBar = (CardView) findViewById(R.id.cardview_adjust_bar);

        setupPager();
    }

    private void setupPager() {
        // With one picture the page indicator is hidden and the tip is centered vertically. With
        // more, the tip is positioned in onGlobalLayout, once tipLayout has a measured height.
        if (picturePaths.size() <= 1) {
            pageIndicator.setVisibility(View.GONE);
            centerTipText();
        } else {
            tipLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        pagerAdapter = new PictureFragmentAdapter(this, getSupportFragmentManager(), picturePaths,
                gpuImage);
        pictureViewPager.setAdapter(pagerAdapter);
        pageIndicator.setOnPageChangeListener(this);
        pageIndicator.setViewPager(pictureViewPager);
    }

    /**
     * Takes the fragment at index 0 and applies its filter again.
     */
    public void refreshFirstPage() {
        EditPictureFragment fragment = (EditPictureFragment) pagerAdapter.getFragment(0);
        fragment.applyFilter();
    }

    // 为滤镜列表加监听，请求滤镜转换
    @Override
    public void onItemClick(View v, int pos) {
        // Applies the clicked filter only to the current page; other pages keep their own filter.
        FilterType currentFilterType = filterAdapter.getFilter(pos);
        int position = pictureViewPager.getCurrentItem();
        pagerAdapter.applyFilter(pictureViewPager, position, currentFilterType);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 滑动停止时，将滤镜列表切换到当前页面所用的滤镜
        if (state == 0) {
            int currentPageIndex = pictureViewPager.getCurrentItem();
            FilterType currentFilterType =
                    pagerAdapter.getFilterType(currentPageIndex);
            for (int index = 0; index < filterAdapter.getFilters().length; index++) {
                if (filterAdapter.getFilters()[index].equals(currentFilterType)) {
                    this.filterList.a(index);
                    filterAdapter.setSelected(index);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    // 切换页面时，更新调整栏使用的滤镜并应用滤镜
    @Override
    public void onPageSelected(int arg0) {
        // The adjust adapter switches to the new page's filter helper before that page applies its
        // filter.
        EditPictureFragment fragment = (EditPictureFragment) pagerAdapter.getFragment(arg0);
        adjustAdapter.setFilterHelper(fragment.getFilterHelper());
        fragment.applyFilter();
    }

    // 处理图片操作
    private void startProcessTask() {
        new ProcessPicturesTask(this).execute();
    }

    @Override
    public void onFinish() {
        Intent intent = new Intent("com.callarix.action.edit_picture_finish");
        intent.putExtra("edit_finish", true);
        sendBroadcast(intent);
        super.onFinish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent("com.callarix.action.edit_picture_finish");
        intent.putExtra("edit_finish", true);
        sendBroadcast(intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The edit_finish true broadcast also goes out here. After super.onDestroy, the dialog is
        // dismissed if showing and the path list is cleared.
        Intent intent = new Intent("com.callarix.action.edit_picture_finish");
        intent.putExtra("edit_finish", true);
        sendBroadcast(intent);
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (picturePaths != null) {
            picturePaths.clear();
        }
        if (pagerAdapter != null) {
            System.gc();
        }
    }

    /**
     * Dialog处理图片状态
     */
    private void showProgress(String msg) {
        // The dialog is created once and reused. The message is replaced on every call, and it is
        // only shown again if hidden. Touches outside do not close it, and a cancel goes to
        // ProcessCancelListener.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new ProcessCancelListener(this));
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Copies the current params and adds CENTER_VERTICAL; used only in the single-picture case.
     */
    private void centerTipText() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tipText.getLayoutParams());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        tipText.setLayoutParams(params);
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        // The listener is removed first, so this runs once. API 16 and later use
        // removeOnGlobalLayoutListener; older versions use the earlier method name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            tipLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            tipLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        if (picturePaths.size() > 1) {
            int tipHeight = tipLayout.getHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tipText.getLayoutParams());
            int margin = DensityUtil.dip2px(this, 4.0F);
            float pointHeight = pageIndicator.getRadius() * 2;
            Paint.FontMetrics fm = tipText.getPaint().getFontMetrics();
            double textHeight = Math.ceil(fm.descent - fm.ascent);
            // Fits two text lines, the margin and the indicator dots into tipHeight. For example,
            // tipHeight 100, textHeight 20, margin 8 and pointHeight 10 give (100-40-8-10)/2 = 21.
            // If tipHeight is 40, the result is -9, so margin becomes -1. topMargin is then
            // recomputed with one text line: (40-20+1-10)/2 = 5.
            params.topMargin = (int) ((tipHeight - textHeight * 2 - margin - pointHeight) / 2);
            if (params.topMargin < 0) {
                margin = margin + params.topMargin;
                params.topMargin = (int) ((tipHeight - textHeight - margin - pointHeight) / 2);
            }
            // Puts the dots below the tip. With the first example, the top padding is 21+8+40 =
            // 69.
            pageIndicator.setPadding(0, (int) (params.topMargin + margin + textHeight * 2), 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tipText.setLayoutParams(params);
        }
    }

    /**
     * Serializable holder that pairs a list of PicTag protos with a label.
     */
    public static class PicBundle implements Serializable {

        private static final long serialVersionUID = -6544514726531454626L;

        public List<SollanorProto.PicTag> pics;

        public String label;

    }

    @Override
    public void onClick(View v) {// 退出美图调整操作
        // Cancel releases the page's filter helper and asks the GPU view to render again. OK
        // refreshes the page's filter instead. Both then leave adjust mode, hide the blur view and
        // bring the pager to the front.
        if (v == adjustCancelButton) {
            EditPictureFragment fragment =
                    (EditPictureFragment) pagerAdapter.getFragment(pictureViewPager
                            .getCurrentItem());
            fragment.releaseFilterHelper();


            exitAdjustMode();
            // The indicator is shown again only when there is more than one page, matching
            // setupPager.
            if (pagerAdapter.getCount() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            pictureViewPager.bringToFront();
            blurTouchView.setVisibility(View.GONE);
            gpuImage.requestRender();
        } else if (v == adjustOkButton) {// 确认调整美图
            EditPictureFragment fragment =
                    (EditPictureFragment) pagerAdapter.getFragment(pictureViewPager
                            .getCurrentItem());
            fragment.refreshFilter();
            exitAdjustMode();
            if (pagerAdapter.getCount() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            pictureViewPager.bringToFront();
            blurTouchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Stores the tab so exitAdjustMode can show the same list again. It also gives the adjust
        // adapter the current page's filter helper.
        currentTab = position;
        EditPictureFragment f =
                (EditPictureFragment) pagerAdapter.getFragment(pictureViewPager
                        .getCurrentItem());
        adjustAdapter.setFilterHelper(f.getFilterHelper());
        switchList(position);
    }

    // 切换美图栏目
    private void switchList(int position) {
        // Tab 0 shows the filter list; any other position shows the adjust list.
        if (position == 0) {
            filterList.setVisibility(View.VISIBLE);
            adjustList.setVisibility(View.GONE);
        } else {
            filterList.setVisibility(View.GONE);
            adjustList.setVisibility(View.VISIBLE);
        }
    }
}
