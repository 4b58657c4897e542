/*
 * Moves restaurant appraises between three forms: protobuf ResttAppraise messages,
 * RestaurantAppraise models saved through ActiveAndroid, and raw database cursors. saveAppraises
 * converts each message with convertAppraiseToModel and saves the whole batch in one transaction.
 * The load methods read a restaurant's appraises back newest first, ordered by submit time.
 */
package com.callarix.model.restaurant;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.callarix.model.PBConvertUtils;
import com.callarix.pb.SollanorProto;

import java.util.List;

/**
 * 保存餐厅评价的数据。
 */
public class ResttaurantAppraiseUtil {
	/**
	 * Columns are looked up by name on each call, so the cursor must already sit on a row that has
	 * every column read here; userIsv is not read back, unlike in convertAppraiseToModel.
	 */
	public static RestaurantAppraise convertAppraiseFromCursor(Cursor cursor){
		RestaurantAppraise appraise = new RestaurantAppraise();
		appraise.resttId = cursor.getLong(cursor.getColumnIndex("restt_id"));
		appraise.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
		appraise.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
		appraise.headerPicUrl = cursor.getString(cursor.getColumnIndex("header_pic_url"));
		appraise.tags = cursor.getBlob(cursor.getColumnIndex("tags"));
		appraise.starLevel = cursor.getFloat(cursor.getColumnIndex("star_level"));
		appraise.text = cursor.getString(cursor.getColumnIndex("text"));
		appraise.submitTime = cursor.getLong(cursor.getColumnIndex("submit_time"));
		appraise.userLevel = cursor.getInt(cursor.getColumnIndex("user_level"));
		appraise.userScore = cursor.getInt(cursor.getColumnIndex("user_score"));
		appraise.contentType = cursor.getInt(cursor.getColumnIndex("content_type"));
		return appraise;
	}

	/**
	 * All saves share one transaction: if any conversion or save throws, the exception is only
	 * printed, setTransactionSuccessful is skipped and endTransaction rolls back every row of the
	 * batch; an empty list commits an empty transaction.
	 */
	public static void saveAppraises(long resttId, List<SollanorProto.ResttAppraise> appraisesList) {
		final int length = appraisesList.size();
		ActiveAndroid.beginTransaction();
		try {
			for (int i = 0; i < length; i++) {
				RestaurantAppraise appraiseInfo = ResttaurantAppraiseUtil.convertAppraiseToModel(resttId, appraisesList.get(i));
				appraiseInfo.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction sits in finally so the transaction opened above is closed even when a
			// save throws.
			ActiveAndroid.endTransaction();
		}
	}
	
	/**
	 * Wraps a single save in the same transaction pattern; a failure is printed and swallowed, so
	 * the caller gets no signal that nothing was stored.
	 */
	public static void saveAppraise(RestaurantAppraise appraise) {
		ActiveAndroid.beginTransaction();
		try {
			appraise.save();
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * resttId comes from the caller rather than from the message, and the tag list is packed into
	 * bytes by PBConvertUtils so it fits the one tags blob column.
	 */
	public static RestaurantAppraise convertAppraiseToModel(long resttId, SollanorProto.ResttAppraise resttAppraise) {
		RestaurantAppraise appraiseInfo = new RestaurantAppraise();
		appraiseInfo.resttId = resttId;
		appraiseInfo.userId = resttAppraise.getUserId();
		appraiseInfo.nickName = resttAppraise.getNickName();
		appraiseInfo.headerPicUrl = resttAppraise.getHeaderPicUrl();
		appraiseInfo.starLevel = resttAppraise.getStarlevel();
		appraiseInfo.text = resttAppraise.getText();
		appraiseInfo.submitTime = resttAppraise.getSubmitTime();
		appraiseInfo.userIsv = resttAppraise.getUserIsv();
		appraiseInfo.userScore = resttAppraise.getUScore();
		appraiseInfo.userLevel = resttAppraise.getUScoreLevel();
		appraiseInfo.tags = PBConvertUtils.stringListToBytes(resttAppraise.getTagsList());
		// 将Pb中的评价类型(1、2)映射为本地的内容类型(0、1)
		if (resttAppraise.getType() == 1) {
			appraiseInfo.contentType = RestaurantAppraise.CONTENT_TYPE_APPRAISE;
		} else if (resttAppraise.getType() == 2) {
			appraiseInfo.contentType = RestaurantAppraise.CONTENT_TYPE_COMMENT;
		}
		return appraiseInfo;
	}

	/**
	 * 查询最新提交的一条评价
	 */
	public static RestaurantAppraise loadFirstAppraise(long resttid) {
		List<RestaurantAppraise> appraiseList = loadFirstAppraiseList(resttid);
		// Takes the head of the newest-first list, or null when the restaurant has no stored
		// appraises.
		return appraiseList == null || appraiseList.size() <= 0 ? null : appraiseList.get(0);
	}

	/**
	 * 按提交时间倒序查询餐厅的评价(List集合)
	 */
	public static List<RestaurantAppraise> loadFirstAppraiseList(long resttid) {
		// Loads every stored appraise of the restaurant, not just one; the id is bound as a query
		// argument and "submit_time desc" puts the latest first.
		List<RestaurantAppraise> appraiseList = new Select()
				.from(RestaurantAppraise.class)
				.where("restt_id=?", resttid)
				.orderBy("submit_time desc")
				.execute();
		return appraiseList;
	}

	public static void clearResttAppraise(long resttId) {
		RestaurantAppraise.deleteAppraisesByResttId(resttId);
	}
}
