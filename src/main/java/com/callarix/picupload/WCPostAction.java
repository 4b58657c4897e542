package com.callarix.picupload;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callarix.app.AppInitUtil;
import com.callarix.app.SollaNorApplication;
import com.callarix.app.post.managers.PhotoOperationRecord;
import com.callarix.event.PostProgressEvent;
import com.callarix.event.PostResultEvent;
import com.callarix.model.PostArticle;
import com.callarix.model.PostPicInfo;
import com.callarix.pb.SollanorProto;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 发布动态：保存发布数据后，把图片（及水印）逐张上传腾讯云（bucket iweichi01），全部成功后提交
 * PostArticleRequest。每传完一个文件发一次 PostProgressEvent（总数为文件数+2，保存算第1步）；
 * 上传失败时发 PostResultEvent(失败)，已上传的地址留在库中，重试时只传剩下的。
 */
public class WCPostAction {
    public static final String TAG = WCPostAction.class.getSimpleName();

    private SollanorProto.RestaurantInfo mRestaurantInfo;
    private ArrayList<PhotoOperationRecord> mImgOpRecords;
    private int mLevel;
    private String mComment;
    private String mTitle;
    private SollanorProto.TopicInfo mTopic;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public WCPostAction() {
    }

    public WCPostAction(SollanorProto.RestaurantInfo restaurantInfo, ArrayList<PhotoOperationRecord> imgOpRecords,
                        int level, String comment, String title, SollanorProto.TopicInfo topic) {
        this.mRestaurantInfo = restaurantInfo;
        this.mImgOpRecords = imgOpRecords;
        this.mLevel = level;
        this.mComment = comment;
        this.mTitle = title;
        this.mTopic = topic;
    }

    /**
     * 保存发布数据（后台线程），完成后开始上传。
     */
    public void startPost() {
        SollaNorApplication.App.posting = true;
        BizService.getInstance().init(SollaNorApplication.App);
        new Thread(new SavePostDataTask(mRestaurantInfo, mImgOpRecords, mLevel, mComment, mTitle, mTopic,
                new SavePostDataTask.SavedCallback() {
                    @Override
                    public void saveFinished(final long postId, final int flag) {
                        EventBus.getDefault().post(new PostProgressEvent(flag, 1));
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadNext(postId);
                            }
                        });
                    }
                }), TAG).start();
    }

    /**
     * 重新上传失败的发布：只传还没有地址的图片，再提交。
     */
    public void doRetryUpload(final long postId) {
        SollaNorApplication.App.posting = true;
        BizService.getInstance().init(SollaNorApplication.App);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadNext(postId);
            }
        });
    }

    private void uploadNext(final long postId) {
        final PostArticle article = PostArticle.getCurPostArticle();
        if (article == null || article.getId() == null || article.getId() != postId) {
            Log.e(TAG, "no post data for " + postId);
            postFailed(postId);
            return;
        }
        List<PostPicInfo> needUpload = article.getNeedUploadPics();
        if (needUpload.isEmpty()) {
            PostArticleUtil.submitCSPostArticleRequest(PostArticleUtil.buildCSPostArticle(article), postId);
            return;
        }
        PostPicInfo info = needUpload.get(0);
        String filePath = info.picUrl == null || info.picUrl.length() == 0 ? info.filePath : info.watermarkPath;
        ArticlePicUploadTask task = new ArticlePicUploadTask(filePath, info, new ArticlePicUploadListener() {
            @Override
            public void success(PostPicInfo postPicInfo, FileInfo fileInfo) {
                if (postPicInfo.picUrl == null || postPicInfo.picUrl.length() == 0) {
                    postPicInfo.picUrl = fileInfo.url;
                } else {
                    postPicInfo.watermarkUrl = fileInfo.url;
                }
                postPicInfo.save();
                EventBus.getDefault().post(new PostProgressEvent(article.getTotalPicsCount() + 2,
                        article.getPostProgress() + 1));
                uploadNext(postId);
            }

            @Override
            public void fail(int ret, String msg) {
                Log.e(TAG, "upload failed: " + ret + " " + msg);
                postFailed(postId);
            }
        });
        task.setBucket(BizService.BUCKET);
        task.setFileId("article_fileId_" + UUID.randomUUID());
        UploadManager manager = BizService.getInstance().getUploadManager();
        if (manager == null || !manager.upload(task)) {
            postFailed(postId);
        }
    }

    private void postFailed(long postId) {
        SollaNorApplication.App.posting = false;
        EventBus.getDefault().post(new PostResultEvent(postId, false));
    }

    /**
     * 动态图片上传腾讯云的任务
     */
    static class ArticlePicUploadTask extends PhotoUploadTask implements IUploadTaskListener {
        private final PostPicInfo mPicInfo;
        private final ArticlePicUploadListener mListener;

        ArticlePicUploadTask(String filePath, PostPicInfo picInfo, ArticlePicUploadListener listener) {
            super(filePath);
            mPicInfo = picInfo;
            mListener = listener;
            setUploadListener(this);
        }

        @Override
        public void onUploadSucceed(FileInfo fileInfo) {
            mListener.success(mPicInfo, fileInfo);
        }

        @Override
        public void onUploadFailed(int errorCode, String errorMsg) {
            // 签名相关错误码时重新获取签名
            if (errorCode >= -99 && errorCode <= -64) {
                AppInitUtil.initializeTencentPicCloundSign();
            }
            mListener.fail(errorCode, errorMsg);
        }

        @Override
        public void onUploadProgress(long totalSize, long sendSize) {
        }

        @Override
        public void onUploadStateChange(ITask.TaskState state) {
        }
    }
}
