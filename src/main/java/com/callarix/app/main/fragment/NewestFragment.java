/*
 * Lists the newest articles, with a header card above them that tracks the user's own article
 * upload. Progress and result events from the event bus create or update a PostProgressCard or a
 * PostResultCard. updateHeaderCard adds or removes one shared header view, depending on whether
 * any PostPicInfo rows remain in the local database. A failed upload shows the result card, whose
 * callbacks let the user delete the post through a confirmation dialog or repost it. Reposting
 * switches the header back to a progress card and restarts the upload for the stored post id.
 */
package com.callarix.app.main.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.post.PostResultListener;
import com.callarix.app.post.card.PostProgressCard;
import com.callarix.app.post.card.PostResultCard;
import com.callarix.app.widget.dialog.MenuDialog;
import com.callarix.event.PostProgressEvent;
import com.callarix.event.PostResultEvent;
import com.callarix.model.ArticleLoaders;
import com.callarix.model.PostArticle;
import com.callarix.model.PostPicInfo;
import com.callarix.pb.SollanorProto;
import com.callarix.picupload.PostUploadHandler;
import com.callarix.prefs.UserPrefs;
import com.callarix.stat.StatManager;
import com.sollanor.sharesdk.framework.utils.g;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.List;

/**
 * 最新的页面
 */
public class NewestFragment extends BaseArticleListFragment implements PostResultListener {

    View headerView;
    private CardView headerCard;
    PostResultCard resultCard;
    private PostProgressCard progressCard;
    MenuDialog deleteDialog;
    private View rootView;
    /**
     * True while headerView is attached to the list, so the header is added at most once and
     * removed only when present.
     */
    boolean headerAdded = false;
    /**
     * Id of the post being uploaded. It is -1 until read from preferences or taken from a failure
     * event, and it is passed to the upload handler on repost.
     */
    private long postId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = NewestFragment.class.getSimpleName();
        super.onCreate(savedInstanceState);
        // The header is inflated once per fragment and reused; only the card inside it changes
        // between progress and result.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.card_post_article_progress_header, null);
        headerCard = (CardView) headerView.findViewById(R.id.card_list_header_id);
        headerView.setPadding(0, g.a(context, 10), 0, 0);
        StatManager.getInstance(getActivity()).recordPage(6);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Reloads the last post id, then, if an upload task exists, replays its state as an event
        // so the onEventMainThread handlers rebuild the header. A progress event is sent while
        // posting, and a failure result otherwise.
        postId = UserPrefs.getLastPostId(context);
        if (PostArticle.hasPostTask(getActivity())) {
            PostArticle article = PostArticle.getCurPostArticle();
            Log.w("Logic", "posting = " + SollaNorApplication.postStatus.posting);
            if (SollaNorApplication.postStatus.posting) {
                // Total is the picture count plus one for the article text. Progress counts the
                // text plus each picture that already has a URL, so 3 pictures with 2 uploaded
                // give total 4 and progress 3.
                EventBus.getDefault().post(new PostProgressEvent(article.getPicInfos().size() + 1, countPostItems(article)));
            } else {
                EventBus.getDefault().post(new PostResultEvent(postId, false));
            }
        }
    }

    @Override
    public void r() {
        super.r();
        // The dialog exists only if it was shown once; if so, it is dismissed here.
        if (null != deleteDialog) {
            deleteDialog.dismiss();
        }
    }

    @Override
    protected void onCursorLoaded(Cursor cursor) {
        // After each cursor load the header is refreshed. The progress card is checked first, so
        // it is used whenever it exists.
        super.onCursorLoaded(cursor);
        if (progressCard != null) {
            updateHeaderCard(progressCard);
        } else if (resultCard != null) {
            updateHeaderCard(resultCard);
        }
    }

    @Override
    protected int getLoaderId() {
        return 1020;
    }

    @Override
    protected SollanorProto.SearchFilter buildSearchFilter() {
        return super.newSearchFilterBuilder()
                .a(2L)
                .d();
    }

    @Override
    protected Loader<Cursor> createCursorLoader() {
        return ArticleLoaders.createNewestLoader(context, UserPrefs.getUserId(context), "newest_article");
    }

    @Override
    protected boolean needsInitialRefresh() {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        if (SollaNorApplication.postStatus.posting) {
        }
    }

    /**
     * headerView 悬浮或显示
     *
     * @param card
     */
    private void updateHeaderCard(Card card) {
        // Whether the header is shown depends on the number of PostPicInfo rows, not on the card
        // type: it is shown when there are any rows and removed when there are none.
        int count = new Select().from(PostPicInfo.class).count();
        if (!headerAdded) {
            if (count > 0) {
                //list needed to empty first
                pullListView.setAdapter(null);
                headerCard.setCard(card);
                ((ListView) pullListView.getRefreshableView()).addHeaderView(headerView);
                headerAdded = true;
                // Setting the adapter again after the header lets the list wrap it with the header
                // in front, as the note above requires.
                pullListView.setAdapter(adapter);
            }
        } else {
            // Once the header is attached, a new card only goes into the existing header. When the
            // rows are gone, the header is detached and headerAdded is cleared so a later event
            // can add it again.
            if (count > 0) {
                headerCard.b(card);
            } else {
                ((ListView) pullListView.getRefreshableView()).removeHeaderView(headerView);
                headerAdded = false;
            }
        }
    }

    public void onEventMainThread(PostProgressEvent event) {
        // The first progress event creates the card and attaches the header. Later events only
        // move the progress and keep the total from that first event.
        if (progressCard == null) {
            progressCard = new PostProgressCard(context);
            progressCard.setTotal(event.total);
            progressCard.setProgress(event.progress);
            updateHeaderCard(progressCard);
        } else {
            progressCard.setProgress(event.progress);
        }
    }

    /**
     * 发布失败时显示发布结果卡片
     */
    public void onEventMainThread(PostResultEvent event) {
        // Success drops the progress card and detaches the header without checking PostPicInfo
        // rows. headerAdded is reset only when a progress card existed.
        if (event.success) {
            if (progressCard != null) {
                progressCard = null;
                ((ListView) pullListView.getRefreshableView()).removeHeaderView(headerView);
                headerAdded = false;
            }
        } else {
            ((ListView) pullListView.getRefreshableView()).smoothScrollToPosition(0);
            // On failure the list scrolls to the top so the result card is visible, and an
            // existing result card is reused. The event's post id replaces the stored one for a
            // later repost.
            if (resultCard == null) {
                resultCard = new PostResultCard(context, this);
            }
            progressCard = null;
            postId = event.postId;
            updateHeaderCard(resultCard);
        }
    }

    /**
     * 删除失败的条目
     */
    @Override
    public void onDeletePost() {
        // Does nothing unless a failure has produced a result card.
        if (resultCard != null) {
            showDeleteDialog();
        }
    }

    /**
     * 重新发布失败的条目
     */
    @Override
    public void onRepost() {
        // The result card is dropped, and the progress card is reused or created. Its total and
        // progress are recomputed from the current post article with the same rules used on
        // creation, and then the upload restarts for postId.
        resultCard = null;
        if (progressCard == null) {
            progressCard = new PostProgressCard(context);
        }
        PostArticle article = PostArticle.getCurPostArticle();
        int total = article.getPicInfos().size() + 1;
        headerCard.b(progressCard);
        progressCard.setTotal(total);
        progressCard.setProgress(countPostItems(article));
        PostUploadHandler uploadHander = new PostUploadHandler();
        uploadHander.upload(postId);
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused. The confirm item hands this fragment to
        // DeleteFailedPostListener, and the cancel item has no listener.
        if (deleteDialog == null) {
            deleteDialog = new MenuDialog(getActivity());
            deleteDialog.addItem(a(R.string.confirm_delete), new DeleteFailedPostListener(this));
            deleteDialog.addItem(a(R.string.cancel_delete), (MenuDialog.OnItemClickListener) null);
        }
        deleteDialog.show(rootView);
    }

    /**
     * 统计已经发布了多少条目了
     */
    private int countPostItems(PostArticle article) {
        // Counts the article text as one item plus each picture with a non-empty URL; a null
        // article gives 0. For pictures with URL, empty, URL, the count is 1 + 2 = 3.
        int totalCount = 0;
        if (article != null) {
            List<PostPicInfo> picInfos = article.getPicInfos();
            totalCount = 1;
            for (int i = 0; i < picInfos.size(); i++) {
                if (!TextUtils.isEmpty(picInfos.get(i).picUrl)) {
                    totalCount++;
                }
            }
        }
        return totalCount;
    }

}
