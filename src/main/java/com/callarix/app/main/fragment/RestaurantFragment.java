/*
 * Shows the articles of one restaurant under a header with its picture, name, address and article
 * count. The values come from the arguments built by newInstance and are read before the base
 * onCreate. The header is built when the view is created and attached to the pull-to-refresh list.
 * RefreshRestInfoEvent updates the count for the matching restaurant, and scrolling sets the host
 * activity's header alpha. The host must be a RestaurantActivity, because several methods cast
 * getActivity() to it.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.app.main.RestaurantActivity;
import com.callarix.event.RefreshRestInfoEvent;
import com.callarix.model.ArticleLoaders;
import com.callarix.pb.SollanorProto;
import com.callarix.prefs.UserPrefs;
import com.callarix.util.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 餐厅页面
 */
public class RestaurantFragment extends BaseArticleListFragment {
    /**
     * Identifies the restaurant in the search filter, in the cursor loader key and when matching
     * refresh events.
     */
    private long restId;
    /**
     * Read from the arguments with a default of -1 and shown as-is in the header.
     */
    private int articleCount;
    private String picUrl;
    private TextView nameView;
    private TextView addressView;
    private String restName;
    private String restAddress;
    private TextView articleCountView;
    private View headerView;
    /**
     * The 200 dp header height in pixels, computed once in onCreate.
     */
    int headerHeight;
    ImageView imageView;

    /**
     * Packs the restaurant data into the arguments; the keys must match those read in onCreate.
     */
    public static RestaurantFragment newInstance(long restId, String restName, String restAddress, String picUrl, int articleCount) {
        RestaurantFragment restFragment = new RestaurantFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rest_id", restId);
        bundle.putString("rest_pic_url", picUrl);
        bundle.putInt("article_count", articleCount);
        bundle.putString("rest_name", restName);
        bundle.putString("rest_address", restAddress);
        restFragment.setArguments(bundle);
        return restFragment;
    }

    @Override
    protected int getLoaderId() {
        return 1050;
    }

    @Override
    protected boolean needsInitialRefresh() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = RestaurantFragment.class.getSimpleName();
        // The context field is set to the application context here, before super.onCreate. The
        // cursor loader later reads this field.
        context = getActivity().getApplicationContext();
        restId = getArguments().getLong("rest_id");
        picUrl = getArguments().getString("rest_pic_url");
        articleCount = getArguments().getInt("article_count", -1);
        restName = getArguments().getString("rest_name");
        restAddress = getArguments().getString("rest_address");
        headerHeight = DensityUtil.dip2px(getActivity(), 200.0F);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((RestaurantActivity) getActivity()).h().b();
        b(0);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The header is attached after the base view exists, because it needs pullListView and
        // adapter from it.
        attachHeader();
        return rootView;
    }

    private void attachHeader() {
        headerView = buildHeaderView();
        // Clearing the adapter first lets the header be added before the adapter is set again, the
        // order the note below asks for.
        pullListView.setAdapter(null);
        ((ListView) pullListView.getRefreshableView()).removeHeaderView(headerView);
        //This should be called before view.setAdapter
        ((ListView) pullListView.getRefreshableView()).addHeaderView(headerView);
        pullListView.setAdapter(adapter);
    }

    private View buildHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_view_restaurant, null);
        imageView = (ImageView) headerView.findViewById(R.id.image);
        nameView = (TextView) headerView.findViewById(R.id.name);
        addressView = (TextView) headerView.findViewById(R.id.address);
        articleCountView = (TextView) headerView.findViewById(R.id.count);
        DisplayImageOptions options = new DisplayImageOptions.Builder().b(true).c(true).b(R.drawable.resta_bg).c(R.drawable.resta_bg).a(R.drawable.resta_bg).build();
        // The picture loads through the shared ImageLoader. The count text is the argument value,
        // so it shows -1 when none was supplied.
        ImageLoader.getInstance().displayImage(picUrl, imageView,options);
        nameView.setText(restName);
        addressView.setText(restAddress);
        articleCountView.setText("" + articleCount);
        return headerView;
    }

    public void onEventMainThread(RefreshRestInfoEvent event) {
        // Events for other restaurants are ignored. Only the shown text changes; articleCount
        // keeps its value.
        if (restId == event.mRestId) {
            articleCountView.setText("" + event.articleCount);
        }
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
        pullListView.a(true, new Runnable() {
            @Override
            public void run() {
                pullListView.a(false, null);
            }
        });
    }

    /**
     * Pull-down only calls into the host RestaurantActivity, the same call made in onCreateView;
     * the base refresh method is not called.
     */
    @Override
    protected void onPullDownRefresh() {
        // 下拉刷新
        ((RestaurantActivity) getActivity()).h().b();
    }

    @Override
    protected SollanorProto.SearchFilter buildSearchFilter() {
        // The filter combines a fixed type code with restId through separate builder calls.
        return super.newSearchFilterBuilder()
                .a(7L)
                .b(restId)
                .d();
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Alpha is computed while the first visible item is 1, and is 1 past it. Half the 200 dp
        // header is the fade distance, so at a density of 3 that is 300 px, and a top offset of
        // 150 px gives alpha 0.5.
        if (firstVisibleItem == 1) {
            // While item 0 is the first visible item, neither branch runs, so the alpha keeps
            // whatever was set last.
            ListView listView = (ListView) pullListView.getRefreshableView();
            int headerViewVisibleHeight = DensityUtil.dip2px(getActivity(), 200.0F) / 2;
            int lastScrollY;
            // The offset is the absolute top of the first attached child. An empty list or a
            // missing child gives 0, which means alpha 0.
            if (listView.getCount() > 0) {
                View firstVisibleChild = listView.getChildAt(0);
                if (firstVisibleChild == null) {
                    lastScrollY = 0;
                } else {
                    lastScrollY = Math.abs(firstVisibleChild.getTop());
                }
            } else {
                lastScrollY = 0;
            }
            // 滚动到头部一半高度之前按比例计算透明度
            float alpha = lastScrollY < headerViewVisibleHeight ? (float) lastScrollY / headerViewVisibleHeight : 1.0F;
            ((RestaurantActivity) getActivity()).setHeaderAlpha(alpha);
        } else if (firstVisibleItem > 1) {
            ((RestaurantActivity) getActivity()).setHeaderAlpha(1.0F);
        }
    }

    @Override
    protected Loader<Cursor> createCursorLoader() {
        // The loader key is the restaurant id as a decimal string, so each restaurant gets its own
        // key.
        return ArticleLoaders.createLoader(context, UserPrefs.getUserId(context), "" + restId);
    }
}
