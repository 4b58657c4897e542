/*
 * Keeps each registered host screen's status card in step with the background post upload by
 * listening on the default EventBus. Hosts call regist with a CardView and their class, and call
 * onResume when shown; progress and result events then reach the onEventMainThread handlers, which
 * pass each host's card to that host's own PostProcessStates. The failure card calls back into
 * onRetry or onCancel: onRetry resubmits the upload, while onCancel leads to deleteTask, after a
 * confirmation popup when one can be shown, which clears the cards and the stored post. The
 * receives and states maps hold the same keys, which every loop relies on when it calls
 * states.get(key).
 */
package com.callarix.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.callarix.R;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.post.OnPostCallback;
import com.callarix.app.widget.popup.WaringPopWindow;
import com.callarix.config.Profile;
import com.callarix.event.PostHandleEvent;
import com.callarix.event.PostProgressEvent;
import com.callarix.event.PostResultEvent;
import com.callarix.model.PostArticle;
import com.callarix.picupload.PostArticleUtil;
import com.callarix.picupload.WCPostAction;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.view.CardView;

import java.util.HashMap;
import java.util.Iterator;

public class PostProcessHelper implements OnPostCallback {

    /**
     * Created lazily by getInstance with no locking; the public constructor can still create
     * further instances, each of which registers itself with EventBus.
     */
    private static PostProcessHelper instance;

    private Context mCurrentContext;

    private WaringPopWindow mSelectPopWindow;

    private Context mPopContext;

    /**
     * Id of the failed or pending post, -1 until set; onRetry passes it to doRetryUpload.
     */
    private long postRowId;

    /**
     * Keyed by clazz.toString() of each host, holding at most one card per host class.
     */
    private HashMap<String, CardView> receives;

    private HashMap<String, PostProcessStates> states;

    public static PostProcessHelper getInstance() {
        if (instance == null) {
            instance = new PostProcessHelper();
        }
        return instance;
    }

    public PostProcessHelper() {
        postRowId = -1;
        receives = new HashMap<String, CardView>();
        states = new HashMap<String, PostProcessStates>();
        // The isRegistered check keeps the same object from being registered twice; once
        // registered, EventBus calls the public onEventMainThread methods on the main thread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 绑定内容View，用于处理的View内容
     * 
     * @param card 用于显示发表状态的CardView
     * @param clazz 宿主类
     */
    public void regist(CardView card, Class clazz) {
        if (card == null || clazz == null)
            return;
        // The newest registered card's context becomes the current context, used for popups and
        // for Profile.
        this.mCurrentContext = card.getContext();
        String className = clazz.toString();
        // An existing card for the same class is kept, not replaced, so a host class must call
        // unregist before registering a new card view.
        if (!receives.containsKey(className) || receives.get(className) == null) {
            receives.put(className, card);
        }
        if (!states.containsKey(className) || states.get(className) == null) {
            PostProcessStates state = new PostProcessStates();
            states.put(className, state);
        }
    }

    /**
     * 移除对这个Activity的状态绑定
     * 
     * @param clazz Activity
     */
    public void unregist(Class clazz) {
        // Clears the context and the popup built on it even when clazz is null, whichever host
        // unregisters.
        this.mCurrentContext = null;
        mSelectPopWindow = null;
        mPopContext = null;
        if (clazz == null)
            return;
        String className = clazz.toString();
        receives.remove(className);
        states.remove(className);
    }

    /**
     * 宿主onResume的时候调用
     * 
     * @param ctx 宿主
     */
    public void onResume(Context ctx) {
        this.mCurrentContext = ctx;
        // Reloads the saved post id, then replays the current task state as an event so the
        // handlers below redraw the cards: a running upload is sent as progress with total =
        // picture count + 2, otherwise as a failed result that shows the failure card.
        postRowId = Profile.getPostId(mCurrentContext);
        if (PostArticle.hasPostTask(mCurrentContext)) {
            PostArticle article = PostArticle.getCurPostArticle();
            if (SollaNorApplication.App.posting) {
                EventBus.getDefault().post(
                        new PostProgressEvent(article.getTotalPicsCount() + 2, article
                                .getPostProgress()));
            } else {
                EventBus.getDefault().post(new PostResultEvent(postRowId, false));
            }
        }
    }

    /**
     * 发表提交的时候调用
     */
    public void setProgress() {
        Iterator<String> keys = receives.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // Shows progress 1 of 3 on every host's card; the total of 3 only applies if the
            // progress card is newly built.
            states.get(key).setProgress(receives.get(key), 3, 1);
        }
    }

    /**
     * 接受到 PostProgressEvent，首先判断是否刷新，然后回调给所有的监听者
     * 
     * @param event
     */
    public void onEventMainThread(PostProgressEvent event) {
        // At progress 0 or 1, a PostHandleEvent with code 0 is also posted before the cards are
        // updated.
        if (event.progress == 0 || event.progress == 1) {
            EventBus.getDefault().post(new PostHandleEvent(0));
        }
        Iterator<String> keys = receives.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            states.get(key).setProgress(receives.get(key), event.total, event.progress);
        }
    }

    public void onEventMainThread(PostResultEvent event) {
        // Success posts PostHandleEvent code 1 and replaces each card with empty content; failure
        // stores the event's post id for onRetry and shows the failure card, with this object as
        // its callback.
        if (event.success) {
            EventBus.getDefault().post(new PostHandleEvent(1));
            Iterator<String> keys = receives.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                states.get(key).clearCards(receives.get(key));
            }
        } else {
            this.postRowId = event.postId;
            Iterator<String> keys = receives.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                states.get(key).setPostFailue(receives.get(key), this);
            }
        }
    }

    /**
     * 删除任务数据
     */
    @Override
    public void onCancel() {
        showCancelWindow();
    }

    /**
     * 重新提交任务数据
     */
    @Override
    public void onRetry() {
        PostArticle article = PostArticle.getCurPostArticle();
        // Total is the picture count + 1; it takes effect because a failure has dropped the
        // progress card, so retryPost builds a new one.
        int total = article.getPicInfos().size() + 1;
        int progress = article.getPostProgress();
        Iterator<String> keys = receives.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            states.get(key).retryPost(receives.get(key), total, progress);
        }
        // The cards switch to progress before the upload restarts for the remembered postRowId.
        new WCPostAction().doRetryUpload(postRowId);
    }

    /**
     * 显示确定删除这个任务的信息
     */
    private void showCancelWindow() {
        // Without a current context, as after unregist, cancelling does nothing.
        if (null == mCurrentContext) {
            return;
        }
        View parent = null;
        if (mCurrentContext instanceof Activity) {
            parent = ((Activity) mCurrentContext).getWindow().getDecorView();
        }
        // Only an Activity context gives a window to anchor the confirmation popup; any other
        // context deletes the task at once without asking.
        if (parent != null) {
            // The popup is built again whenever the current context has changed.
            if (mSelectPopWindow == null || mPopContext != mCurrentContext) {
                mPopContext = mCurrentContext;
                mSelectPopWindow = new WaringPopWindow(mCurrentContext);
                // Confirming runs deleteTask; the cancel button gets no listener.
                mSelectPopWindow.setDoListener(mCurrentContext.getString(R.string.confirm_delete),
                        new WaringPopWindow.onDoClickListener() {
                            @Override
                            public void doClick(View v) {
                                deleteTask();
                            }
                        });
                mSelectPopWindow.setCancelListener(mCurrentContext.getString(R.string.cancel_delete), null);
            }
            mSelectPopWindow.show(parent);
        } else {
            deleteTask();
        }
    }

    /**
     * 删除这个发送内容
     */
    public void deleteTask() {
        Iterator<String> keys = receives.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            states.get(key).clearCards(receives.get(key));
        }
        // Resets the saved post id to -1, then dismisses the popup if one exists and deletes the
        // post data from the database.
        Profile.setPostId(mCurrentContext, -1);
        if (mSelectPopWindow != null) {
            mSelectPopWindow.dismiss();
        }
        PostArticleUtil.deletePostDataFromDB();
    }

}
