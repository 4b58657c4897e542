/*
 * Shows the newest-article list with a header card that tracks a pending post. The pending post is
 * identified by postId from AppConfig2, its remaining pictures are PostPicInfo rows, and the
 * application's posting flag says whether an upload is running. PostProgressEvent and
 * PostResultEvent, delivered on the main thread, swap between a progress card and a failed card,
 * and updateHeaderCard adds, replaces or removes the list header to match. The failed card's retry
 * restarts PostFoodTask, while delete asks for confirmation and removes the PostArticle.
 */
package com.callarix.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.callarix.R;
import com.callarix.api.ApiClient;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.card.PostFailedCard;
import com.callarix.app.card.PostProgressCard;
import com.callarix.app.listener.PostActionListener;
import com.callarix.app.widget.dialog.ActionSheetDialog;
import com.callarix.config.AppConfig2;
import com.callarix.event.PostProgressEvent;
import com.callarix.event.PostResultEvent;
import com.callarix.model.ArticleLoaders;
import com.callarix.model.PostArticle;
import com.callarix.model.PostPicInfo;
import com.callarix.pb.SollanorProto;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.view.CardView;

import java.util.List;

public class NewestFragment extends BaseArticleListFragment  implements PostActionListener{
	View headerView;
	private CardView headerCard;
	private PostProgressCard progressCard;
	PostFailedCard failedCard;
	private View rootView3;
	@Override
	protected SollanorProto.SearchFilter getSearchFilter() {
		return super.buildFilterBuilder().setType(2L).build();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		tag = NewestFragment.class.getSimpleName();
		loaderId = 1020;
		super.onCreate(savedInstanceState);
		// The header view is inflated once per fragment and reused whenever a card is shown.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.card_list_header,null);
		headerCard = (CardView) headerView.findViewById(R.id.card_list_header_id);
		headerView.setPadding(0, com.sollanor.sharesdk.framework.utils.f.a(appContext, 10), 0, 0);
		ApiClient.reportPage(appContext, 6);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView3 = super.onCreateView(inflater, container, savedInstanceState);
		return rootView3;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		postId = AppConfig2.getPostId(appContext);
		int unPostedPicCount = new Select().from(PostPicInfo.class).count();
		// -1 means no pending post; with pictures still pending, a running upload gets a progress
		// event with total = pending + 1 (3 pending gives 4), otherwise a failure event is posted.
		if(postId != -1L && unPostedPicCount > 0) {
			//如果正在post，更新进度条
			if(((SollaNorApplication)appContext.getApplicationContext()).posting) {
				EventBus.getDefault().post(new PostProgressEvent(unPostedPicCount + 1, countUploadedPics()));
			}
			//如果不在post，并且有未post的图片，表示发布失败了
			else {
				EventBus.getDefault().post(new PostResultEvent(postId, false));
			}
		}
	}

	@Override
	protected void showCursor(Cursor newCursor) {
		super.showCursor(newCursor);
		// After a new cursor the current card is applied again, the progress card taking
		// precedence over the failed card.
		if(progressCard != null) {
			updateHeaderCard(progressCard);
		}
		else if(failedCard != null) {
			updateHeaderCard(failedCard);
		}
	}

	@Override
	protected Loader<Cursor> createLoader() {
		Loader<Cursor> loader = ArticleLoaders.createNewestLoader(appContext,
				AppConfig2.getUserId(appContext), "newest_article");
		return loader;
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor newCursor) {
		super.onCursorLoaded(loader, newCursor);
		// While posting, the loading spinner is hidden and the list scrolls to the top so the
		// progress card is visible.
		if(((SollaNorApplication)appContext.getApplicationContext()).posting) {
			if(progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			((ListView)refreshList.getRefreshableView()).smoothScrollToPosition(0);
		}
	}

	private void updateHeaderCard(it.gmariotti.cardslib.library.a.b headerCard2) {
		int count = new Select().from(PostPicInfo.class).count();
		// 列表还没有头部时先加上头部，已有头部则替换卡片或在没有待发布图片时移除
		if(headerView.getParent() != refreshList.getRefreshableView()) {
			if(count > 0) {
				refreshList.setAdapter(null);
				headerCard.setCard(headerCard2);
				((ListView) refreshList.getRefreshableView()).addHeaderView(headerView);
				((ListView) refreshList.getRefreshableView()).setAdapter(adapter);
			}
		}
		else if(count > 0) {
			headerCard.b(headerCard2);
		}
		else {
			((ListView) refreshList.getRefreshableView()).removeHeaderView(headerView);
		}
	}
	public void onEventMainThread(PostProgressEvent event) {
		// The first progress event creates the card with its total and attaches the header; later
		// events only advance the progress.
		if (progressCard == null) {
			progressCard = new PostProgressCard(appContext);
			progressCard.setTotal(event.total);
			progressCard.setProgress(event.progress);
			updateHeaderCard(progressCard);
		} else {
			progressCard.setProgress(event.progress);
		}
	}

	/**
	 * -1 marks no pending post; a failure event replaces it with the failed post's id.
	 */
	private long postId = -1L;
	public void onEventMainThread(PostResultEvent event) {
		// Success removes the header only if a progress card was showing.
		if (event.success) {
			if (progressCard != null) {
				progressCard = null;
				((ListView) refreshList.getRefreshableView()).removeHeaderView(headerView);
			}
		} else {
			// On failure the failed card is reused if present, the progress card is dropped, the
			// failed post id is kept and the list scrolls up to show the card.
			if (failedCard == null) {
				failedCard = new PostFailedCard(appContext, this);
			}
			progressCard = null;
			postId = event.postId;
			updateHeaderCard(failedCard);
			((ListView) refreshList.getRefreshableView()).smoothScrollToPosition(0);
		}
	}
	@Override
	public void onDeleteRequest() {
		// Delete requests only open the confirm dialog while a failed card is showing.
		if(failedCard != null){
			showEmptyView();
		}
	}
	@Override
	public void onRetryRequest() {
		// Retry swaps in a progress card with total = pending pictures + 1 and progress from
		// countUploadedPics, then restarts posting for the same postId.
		failedCard = null;
		if(progressCard == null){
			progressCard = new PostProgressCard(appContext);
		}
		int count  = new Select().from(PostPicInfo.class).count()+1;
		headerCard.b(progressCard);
		progressCard.setTotal(count);
		progressCard.setProgress(countUploadedPics());
		new PostFoodTask(appContext).start(postId);
	}

	ActionSheetDialog deleteDialog;
	private void showEmptyView() {
		// The dialog and its confirm and cancel items are built on first use and reused
		// afterwards.
		if(deleteDialog == null){
			deleteDialog = new ActionSheetDialog(getActivity());
			deleteDialog.addItem(getString(R.string.confirm_delete),new ActionSheetDialog.OnSheetItemClickListener() {

				@Override
				public void onClick() {
					SollaNorApplication app = (SollaNorApplication)appContext.getApplicationContext();
					// Deleting is refused with a toast while a post is uploading.
					if(app.posting){
						Toast.makeText(appContext, "正在发布美食", Toast.LENGTH_SHORT).show();
						return ;
					}
					PostArticle article = PostArticle.load(PostArticle.class, postId);
					article.delete();
					failedCard = null;
					((ListView) refreshList.getRefreshableView()).removeHeaderView(headerView);
				}
			});

			deleteDialog.addItem(getString(R.string.cancel_delete), (ActionSheetDialog.OnSheetItemClickListener) null);
		}
		deleteDialog.show(rootView3);

	}

	/**
	 * Counts 1 for the article itself plus each picture with a non-empty picUrl, so 3 pictures
	 * with 2 uploaded gives 3; with no stored article the result is 0.
	 */
	private int countUploadedPics() {
		int progress = 0;
		PostArticle article = PostArticle.load(PostArticle.class, postId);
		if (article != null) {
			progress = 1;
			List<PostPicInfo> picInfos = article.getPicInfos();
			for (int i = 0; i < picInfos.size(); i++) {
				if (!TextUtils.isEmpty(picInfos.get(i).picUrl)) {
					progress++;
				}
			}
		}
		return progress;
	}
}
