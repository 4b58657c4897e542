/*
 * Stores the single article draft being posted in the local "post_article" table and tracks how
 * many of its pictures are uploaded. hasPostTask confirms the stored row matches the post id and
 * user id kept by Profile. The picture list and the weighted picture count are loaded on first use
 * and cached on the instance. Progress is the weighted count minus the pictures whose upload
 * failed.
 */
package com.callarix.model;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.callarix.config.Profile;

import java.util.ArrayList;
import java.util.List;

@Table(name = PostArticle.TABLE_NAME, id = "_id")
public class PostArticle extends Model{
	public static final String TABLE_NAME = "post_article";
	
	public static final String COL_REST_ID = "rest_id";
	public static final String COL_SCORE = "score";
	public static final String COL_TITLE = "title";
	public static final String COL_COMMENT = "comment";
	public static final String COL_STAR_LEVEL = "star_level";
	public static final String COL_TEMPLATE_ID = "template_id";
	public static final String COL_TAG = "tag";
	public static final String COL_USER_ID = "cur_user_id";
	public static final String COL_TOPIC = "topic";
	
	@Column(name = COL_REST_ID)
	public long restId; 
	@Column(name = COL_SCORE)
	public int score;
	@Column(name = COL_TITLE)
	public String title;
	@Column(name = COL_COMMENT)
	public String comment;
	@Column(name = COL_STAR_LEVEL)
	public int starlevel;
	@Column(name = COL_TEMPLATE_ID)
	public int templateId;
	@Column(name = COL_TAG)
	public String tag;
	@Column(name = COL_USER_ID)
	public long userId;
	@Column(name = COL_TOPIC)
	public byte[] topic;
	
	/**
	 * Filled once by getPicInfos and then reused, so PostPicInfo rows added or changed later are
	 * not seen by this instance.
	 */
	private List<PostPicInfo> pics = null;
	
	/**
	 * A value of -1 means the count has not been computed yet.
	 */
	private int totalPicsCount = -1;
	
	
	public static PostArticle getCurPostArticle() {
		// Returns the first row of the table, or null when it is empty, with no user filter.
		// hasPostTask performs the ownership check.
		return new Select().from(PostArticle.class).executeSingle();
	}
	
	/**
	 * @param context
	 * @return true: 当前账户录入相关的文章信息,否则false
	 */
	public static boolean hasPostTask(Context context) {
		// A draft counts only if Profile holds a post id and a user id other than -1, and the
		// stored row has both that user id and that row id.
		boolean postTaskExist = false;
		long postTaskId = Profile.getPostId(context);
		if (postTaskId != -1) {
			long userId = Profile.getUserId(context);
			if (userId != -1) {
				PostArticle curArticle = PostArticle.getCurPostArticle();
				if (curArticle != null && curArticle.userId == userId && postTaskId == curArticle.getId()) {
					postTaskExist = true;
				}
			}
		}
		return postTaskExist;
	}
	
	public PostRest getPostRest() {
		// restId is used directly as the PostRest row id.
		PostRest rest = PostRest.load(PostRest.class, restId);
		return rest;
	}
	
	/**
	 * @return 文章相关的图片信息
	 */
	public synchronized List<PostPicInfo> getPicInfos() {
		// Matches PostPicInfo rows whose post_id equals this draft's row id.
		if (pics == null) {
			pics = new Select().from(PostPicInfo.class).where("post_id=" + getId()).execute();
		}
		return pics;
	}
	
	public synchronized int getTotalPicsCount() {
		int total = 0;
		// Each picture counts 1, plus 1 more if it has a watermark path. For example, 3 pictures
		// with 2 watermarks give 5.
		if (totalPicsCount == -1) {			
			List<PostPicInfo> picInfos = getPicInfos();
			for (PostPicInfo postPicInfo : picInfos) {
				total++;
				if (!TextUtils.isEmpty(postPicInfo.watermarkPath)) {
					total++;
				}
			}
			totalPicsCount = total;
		}
		
		return totalPicsCount;
	}
	
	/**
	 * 获取录入文章进度
	 */
	public int getPostProgress() {
		int totalPicSize = getTotalPicsCount();
		int needUploadCount = getNeedUploadPics().size();
		// For example, a total of 5 with 2 failed pictures gives 3. A failed picture is subtracted
		// once even when it also counted for a watermark.
		return totalPicSize - needUploadCount;
	}
	
	/**
	 * @return 上次失败未上传的图片文件列表
	 */
	public synchronized List<PostPicInfo> getNeedUploadPics() {
		// Filters the cached list by isUploadFailed and never returns null.
		List<PostPicInfo> results;
		List<PostPicInfo> picInfos = getPicInfos();
		if (picInfos != null) {
			results = new ArrayList<PostPicInfo>(picInfos.size());
			for (PostPicInfo postPicInfo : picInfos) {
				if (postPicInfo.isUploadFailed()) {
					results.add(postPicInfo);
				}
			}
		} else {
			results = new ArrayList<PostPicInfo>(0);
		}
		return results;
	}
	
}
