/*
 * Shows a restaurant's article list under a header with its picture, name, address and article
 * count, all taken from the arguments written by newInstance. Pages load through ApiRequests with
 * a filter fixed to this restaurant, and any outstanding page request is cancelled before a new
 * one is submitted. The local list comes from a loader keyed by the user id and the restaurant id.
 * A RefreshRestInfoEvent for the same restaurant updates the count shown in the header.
 */
package com.callarix.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.R;
import com.callarix.api.ApiRequests;
import com.callarix.config.AppConfig2;
import com.callarix.event.RefreshRestInfoEvent;
import com.callarix.model.ArticleLoaders;
import com.callarix.pb.SollanorProto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RestaurantFragment extends BaseArticleListFragment {

    private long restId;
    private String picUrl;
    private int articleCount;
    private String restName;
    private String restAddress;

    private TextView nameView, addressView, countView;
    private ImageView imageView;
    private View headerView;

    public static RestaurantFragment newInstance(long restId, String restName, String restAddress, String pic_url,
            int articleCount) {
        RestaurantFragment fragment = new RestaurantFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("rest_id", restId);
        arguments.putString("rest_pic_url", pic_url);
        arguments.putInt("article_count", articleCount);
        arguments.putString("rest_name", restName);
        arguments.putString("rest_address", restAddress);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tag, loader id, context and argument values are all assigned before super.onCreate runs,
        // so they are already set while it executes.
        tag = RestaurantFragment.class.getSimpleName();
        loaderId = 1050;
        appContext = getActivity().getApplicationContext();

        restId = getArguments().getLong("rest_id");
        picUrl = getArguments().getString("rest_pic_url");
        // A missing count falls back to -1, which the header then shows as the text -1.
        articleCount = getArguments().getInt("article_count", -1);
        restName = getArguments().getString("rest_name");
        restAddress = getArguments().getString("rest_address");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        showEmptyView();
        return contentView;
    }

    /**
     * A new header is built on each onCreateView. The adapter is detached before addHeaderView and
     * reattached after it, because a ListView on older platforms rejects headers added after an
     * adapter has been set.
     */
    private void showEmptyView() {
        headerView = createHeaderView();
        refreshList.setAdapter(null);
        ((ListView)refreshList.getRefreshableView()).removeHeaderView(headerView);
        ((ListView)refreshList.getRefreshableView()).addHeaderView(headerView);
        refreshList.setAdapter(adapter);
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_view_restaurant, null);

        imageView = (ImageView) headerView.findViewById(R.id.image);
        nameView = (TextView) headerView.findViewById(R.id.name);
        addressView = (TextView) headerView.findViewById(R.id.address);
        countView = (TextView) headerView.findViewById(R.id.count);

        // All three drawable options use resta_bg, and these options apply only to this header
        // image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .a(true)
                .b(true)
                .b(R.drawable.resta_bg)
                .c(R.drawable.resta_bg).a(R.drawable.resta_bg)
                .build();
        ImageLoader.getInstance().displayImage(picUrl, imageView, options);

        nameView.setText(restName);
        addressView.setText(restAddress);
        countView.setText("" + articleCount);

        return headerView;
    }

    @Override
    protected void loadPage(int page) {
        // Cancelling the outstanding request first drops an earlier page request before the new
        // page's request with its own ArticleListCallback is submitted.
        if (null != currentRequest)
            requestManager.cancelRequest(currentRequest);

        currentRequest = ApiRequests.getArticleList(appContext, page, getSearchFilter(),
                new ArticleListCallback(page));
        submitRequest(currentRequest);
    }

    /** 餐厅信息刷新事件.主要是文章参信数量 */
    public void onEventMainThread(RefreshRestInfoEvent mRefreshRestInfoEvent) {
        // Events for other restaurants are ignored; countView exists only after onCreateView has
        // built the header.
        if (restId == mRefreshRestInfoEvent.mRestId) {
            countView.setText("" + mRefreshRestInfoEvent.articleCount);
        }
    }

    @Override
    protected SollanorProto.SearchFilter getSearchFilter() {
        // Starts from the base filter and fixes type 7 and this restaurant's id, so every page
        // request is restricted to it.
        return super.buildFilterBuilder().setType(7L).setRestId(restId).build();
    }

    @Override
    protected Loader<Cursor> createLoader() {
        // The loader is scoped by the user id and by this restaurant's id as text.
        return ArticleLoaders.create(
                appContext,
                AppConfig2.getUserId(appContext),
                ""+restId);
    }
}
