/*
 * Tab "ebuy" of the recommend screen: narrows the shared article search to category 9 and reads
 * cached rows under "recom_ebuy_article", using loader id 1030.
 */
package com.callarix.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.callarix.api.ApiClient;
import com.callarix.common.AppConfig2;
import com.callarix.model.ArticleLoaders;
import com.callarix.pb.SollanorProto;

public class RecomEbuyFragment extends BaseArticleListFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Both fields are set before super.onCreate runs.
    this.tag = RecomEbuyFragment.class.getSimpleName();
    this.loaderId = 1030;
    super.onCreate(savedInstanceState);
    ApiClient.trackPage(appContext, 19);
  }

  @Override
  protected SollanorProto.SearchFilter getSearchFilter() {
    // 附加条件：分类
    return super.buildFilterBuilder().setCategory(9L).build();
  }

  @Override
  protected Loader<Cursor> createLoader() {
    // The query is bound to the current user's id.
    return ArticleLoaders.createLoader(getActivity(), AppConfig2.getCurrentUserId(getActivity()), "recom_ebuy_article");
  }
}
