/*
 * Shows a single banner image for the marketing key passed in through newInstance and sends a tap
 * to the matching screen. The image URL and the tap target both come from MarketingHelper, looked
 * up by that key. On a tap, a target whose scheme and authority match BannerConstants is routed by
 * its path to an in-app detail screen, with ids read from its query parameters. Any other target,
 * and any unknown path, is handed back to MarketingHelper.click.
 */
package com.callarix.app.main.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callarix.R;
import com.callarix.app.WebActivity;
import com.callarix.app.main.ArticleDetailActivity;
import com.callarix.app.restaurant.RestaurantDetailActivity;
import com.callarix.app.topics.TopicDetailActivity;
import com.callarix.app.welfare.WelfareDetailActivity;
import com.callarix.app.widget.imageview.SmallDraweeView;
import com.callarix.pb.SollanorProto;
import com.callarix.report.ReportStatTool;
import com.zxinsight.MarketingHelper;

public final class BannerFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the marketing key that setViews reads back.
     */
    private static String MAGIC_PLACES = "magic_places";

    private MarketingHelper marketingHelper;
    private SmallDraweeView homeBg;
    private View mRoot;
    private String mMagicKey;

    public static BannerFragment newInstance(String magicKey) {
        BannerFragment f = new BannerFragment();
        Bundle bdl = new Bundle();
        bdl.putString(MAGIC_PLACES, magicKey);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marketingHelper = MarketingHelper.currentMarketing(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and reused; on a rebuild it is detached from its old parent
        // before it is returned.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.item_home_banner, container, false);
            homeBg = (SmallDraweeView) mRoot.findViewById(R.id.homeBanner);
        } else {
            if (mRoot.getParent() != null) {
                ViewGroup parent = (ViewGroup) mRoot.getParent();
                parent.removeView(mRoot);
            }
        }
        // Runs on every onCreateView, so the image and click listener are set again each time from
        // the current arguments.
        setViews();
        return mRoot;
    }

    private void setViews() {
        mMagicKey = getArguments().getString(MAGIC_PLACES);
        String url = marketingHelper.getImageURL(mMagicKey);
        homeBg.setImageURI(Uri.parse(url), homeBg, 640, 140);
        mRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String gotoUrl = marketingHelper.getWebviewURL(mMagicKey);
        Uri uri = Uri.parse(gotoUrl);
        String authority = uri.getAuthority();
        String scheme = uri.getScheme();
        // 跳外链还是内部连接:
        // 1. scheme相等 且authority相等，则为内部代码实现
        // 2. 剩下其他情况，为外链跳转
        if (BannerConstants.scheme.equals(scheme)
                && BannerConstants.authority.equals(authority)) {
            // A matching link with an empty path does nothing at all, not even the MarketingHelper
            // fallback.
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                ReportStatTool.getInstance(getContext()).addReportStat(39);
                // 内部代码实现逻辑
                parseQueryParamters(uri, path);
            }
        } else {
            marketingHelper.click(getActivity(), mMagicKey);
        }
    }

    private void parseQueryParamters(Uri uri, String path) {
        if (BannerConstants.goods.equals(path)) {
            // 福利站详情界面
            String goodsid = uri.getQueryParameter(BannerConstants.goodsid);
            try {
                WelfareDetailActivity.launch(getActivity(), Long.parseLong(goodsid));
            } catch (Exception e) {
                // do nothing
            }
        } else if (BannerConstants.article.equals(path)) {
            // 原创说详情页
            String articleId = uri.getQueryParameter(BannerConstants.articleid);
            String artype = uri.getQueryParameter(BannerConstants.artype);
            try {
                ArticleDetailActivity.launch(
                        getActivity(),
                        Long.parseLong(articleId),
                        TextUtils.isEmpty(artype) ? 0 : Integer.parseInt(artype),
                        false);
            } catch (Exception e) {
                // do nothing
            }
        } else if (BannerConstants.restaurant.equals(path)) {
            // 餐厅详情--团购详情界面
            String restaurantid = uri.getQueryParameter(BannerConstants.restaurantid);
            try {
                RestaurantDetailActivity.launch(getActivity(), Long.parseLong(restaurantid), 0);
            } catch (Exception e) {
                // do nothing
            }
        } else if (BannerConstants.webview.equals(path)) {
            // 内嵌网页
            String targetUrl = uri.getQueryParameter(BannerConstants.url);
            // This branch does no parsing, so the url parameter is passed on as it is, null if
            // absent.
            WebActivity.launch(getActivity(), targetUrl, mMagicKey);
        } else if (BannerConstants.topic.equals(path)) {
            String topicID = uri.getQueryParameter(BannerConstants.topicid);
            try {
                // Only the topic id is known from the link, so the topic text is set empty.
                SollanorProto.TopicInfo.Builder builder = SollanorProto.TopicInfo.newBuilder();
                builder.setTopicId(Long.parseLong(topicID));
                builder.setTopicText("");
                TopicDetailActivity.launch(getActivity(), builder.build());
            } catch (Exception e) {
                // do nothing
            }
        } else {
            marketingHelper.click(getActivity(), mMagicKey);
        }
    }

    /**
     * Path values keep their leading slash because Uri.getPath returns the path with it.
     */
    public static class BannerConstants {
        /**
         * microeat://com.callarix/webview?url=xxx
         */
        public static final String scheme = "microeat";

        public static final String authority = "com.callarix";

        public static final String goods = "/goods";
        public static final String goodsid = "goodsid";

        public static final String article = "/article";
        public static final String articleid = "articleid";
        public static final String artype = "artype";

        public static final String restaurant = "/restaurant";
        public static final String restaurantid = "restaurantid";

        public static final String webview = "/webview";
        public static final String url = "url";

        public static final String topic = "/topic";
        public static final String topicid = "topicid";
    }

}
