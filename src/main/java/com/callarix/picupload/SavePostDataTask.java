/*
 * Runnable that stores a post draft in the local database. It saves the restaurant first to get
 * its row id, then the article linked to that id, then one picture row per photo record linked to
 * the article's id. When there is at least one photo, it clears the records, stores the post id in
 * the profile and reports the id and a count to the callback.
 */
package com.callarix.picupload;

import com.callarix.app.SollaNorApplication;
import com.callarix.app.post.managers.PhotoOperationRecord;
import com.callarix.app.widget.tags.EditTagUtil;
import com.callarix.config.Profile;
import com.callarix.model.PBConvertUtils;
import com.callarix.model.PostArticle;
import com.callarix.model.PostPicInfo;
import com.callarix.model.PostRest;
import com.callarix.pb.SollanorProto;

import java.util.ArrayList;
import java.util.List;

public class SavePostDataTask implements Runnable {
    public static final String TAG = SavePostDataTask.class.getSimpleName();
    private SollanorProto.RestaurantInfo mRestaurantInfo;
    private List<PhotoOperationRecord> imgOpRecords;
    private int mLevel;
    private String mComment;
    private String mTitle;
    private SollanorProto.TopicInfo topic;
    /**
     * May be null, in which case no result is reported.
     */
    private final SavedCallback mCallback;

    /**
     * Called on whatever thread runs this task, with the saved post id and a count derived from
     * the picture total.
     */
    public interface SavedCallback {
        void saveFinished(long postId, int flag);
    }

    public SavePostDataTask(SollanorProto.RestaurantInfo restaurantInfo, List<PhotoOperationRecord> imgOpRecords, int level, String comment, String title, SollanorProto.TopicInfo topic, SavedCallback mCallback) {
        this.mRestaurantInfo = restaurantInfo;
        this.imgOpRecords = imgOpRecords;
        this.mLevel = level;
        this.mComment = comment;
        this.mTitle = title;
        this.topic = topic;
        this.mCallback = mCallback;
    }

    @Override
    public void run() {
        // A null restaurant still produces a row: empty strings, 0 coordinates and -1 for city and
        // source.
        PostRest postRest = new PostRest();
        postRest.address = mRestaurantInfo == null ? "" : mRestaurantInfo.getAddress();
        postRest.name = mRestaurantInfo == null ? "" : mRestaurantInfo.getName();
        postRest.lat = mRestaurantInfo == null ? 0 : mRestaurantInfo.getLat();
        postRest.lon = mRestaurantInfo == null ? 0 : mRestaurantInfo.getLon();
        postRest.cityId = mRestaurantInfo == null ? -1 : mRestaurantInfo.getCityId();
        postRest.source = mRestaurantInfo == null ? -1 : mRestaurantInfo.getSource();
        postRest.restPicUrl = mRestaurantInfo == null ? "" : mRestaurantInfo.getPicUrl();
        postRest.dianpingUrl = mRestaurantInfo == null ? "" : mRestaurantInfo.getDianpingUrl();

        // The restaurant must be saved first because its returned id becomes the article's restId
        // link.
        long restId = postRest.save();

        PostArticle postArticle = new PostArticle();

        postArticle.title = mTitle == null ? "" : mTitle;
        postArticle.comment = mComment == null ? "" : mComment;
        postArticle.tag = "";
        postArticle.templateId = 1;
        postArticle.restId = restId;
        postArticle.starlevel = mLevel;
        postArticle.userId = Profile.getUserId(SollaNorApplication.App);
        // The topic is stored as serialized bytes, or null when absent; buildCSPostArticle parses
        // it back.
        postArticle.topic = topic != null ? topic.toByteArray() : null;

        // The returned id links each picture row below and is the postId passed on.
        long postId = postArticle.save();

        // With no photo records, the article and restaurant rows still exist, but no profile post
        // id is set and the callback never fires.
        if (imgOpRecords != null && imgOpRecords.size() > 0) {
            int len = imgOpRecords.size();
            for (int i = 0; i < len; i++) {
                PhotoOperationRecord record = imgOpRecords.get(i);
                PostPicInfo picInfoModel = new PostPicInfo();
                picInfoModel.filePath = record.getFilterPath();
                picInfoModel.watermarkPath = record.getWaterPath();
                picInfoModel.name = "";
                picInfoModel.postId = postId;
                // A record with no tags stores an empty tag list, not null.
                picInfoModel.tags = PBConvertUtils.picTagListToPicTagBytes(record.getTag() == null ? new ArrayList<>(0) : EditTagUtil.entityToPicTags(record.getTag()));
                picInfoModel.save();
            }
            int picCounts = postArticle.getTotalPicsCount();
            // Two is added to the picture total: with getTotalPicsCount returning 3, the callback
            // gets 5.
            int totalCount = picCounts + 2;
            // This also empties the caller's list, since the constructor kept the same list
            // object.
            imgOpRecords.clear();
            System.gc();
            Profile.setPostId(SollaNorApplication.App, postId);
            if (mCallback != null) {
                mCallback.saveFinished(postId, totalCount);
            }
        }
    }
}
