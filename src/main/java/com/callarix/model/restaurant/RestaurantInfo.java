/*
 * A persisted, serializable record of one restaurant's aggregated details, keyed uniquely by
 * restaurant id. Lists such as pictures, phone numbers and collecting users are kept as byte
 * arrays. The collect helpers decode the collecting-user list through PBConvertUtils, change it in
 * memory, encode it back into the same field and adjust the collection counter. Nothing is written
 * to the database until the caller saves the object.
 */
package com.callarix.model.restaurant;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.callarix.model.PBConvertUtils;
import com.callarix.pb.SollanorProto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = RestaurantInfo.TABLE_NAME, id = "_id")
public class RestaurantInfo extends Model implements Serializable {
	public static final String TABLE_NAME = "resttagginfo";
	/** 餐厅ID */
	public static final String COL_RESTT_ID = "restt_id";
	/** 餐厅名称 */
	public static final String COL_RESTT_NAME = "restt_name";
	 /** 城市ID */
	 public static final String COL_CITY_ID = "city_id";
	 /** 区域名称 */
	 public static final String COL_AREA_NAME = "area_name";
	public static final String COL_CELL_ID = "cell_id";
	public static final String COL_TAGS = "tags";
	public static final String COL_AVG_EXPENSE = "avg_expense";
	public static final String COL_LAT = "lat";
	public static final String COL_LON = "lon";
	public static final String COL_APPR = "restt_appr";
	public static final String COL_TITLE = "title";
	public static final String COL_ADDRESS = "address";
	public static final String COL_TELEPHONE = "telephone";
	public static final String COL_PIC_LIST = "pic_list";
	public static final String COL_BATCH = "batch";
	public static final String COL_BUSINESS_HOUR = "business_hour";
	public static final String COL_DISTENCE = "distence";
	public static final String COL_COLLECT_USERS = "collect_users";
	public static final String COL_FIRST_PIC_URL = "first_pic_url";
	public static final String COL_PIC_COUNT = "pic_count";
	public static final String COL_TOTAL_APPRAISE = "total_appraise";
	public static final String COL_TOTAL_COMMENT = "total_comment";
	public static final String COL_TOTAL_COLLECTION = "collection_count";
	public static final String COL_SHOPHOURS = "shop_hours";
	public static final String COL_SOURCE = "source";
	public static final String COL_DIANPING_URL = "dianping_url";

	public static final String COL_HIGHLIGHT = "highlight";

	public static final String COL_STAR_LEVEL = "star_level";

	//浏览量
  	public static final String COL_GLANCE_COUNT = "glance_count";

	// 唯一ID
	@Column(name = RestaurantInfo.COL_RESTT_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public long resttId;
	@Column(name = RestaurantInfo.COL_RESTT_NAME)
	public String resttName;
	@Column(name = RestaurantInfo.COL_CITY_ID)
	public int cityId;
	@Column(name = RestaurantInfo.COL_AREA_NAME)
	public String areaName;
	@Column(name = RestaurantInfo.COL_CELL_ID)
	public long cellId;
	@Column(name = RestaurantInfo.COL_TAGS)
	public byte[] tags;
	@Column(name = RestaurantInfo.COL_AVG_EXPENSE)
	public float avgExpense;
	@Column(name = RestaurantInfo.COL_LAT)
	public double lat;
	@Column(name = RestaurantInfo.COL_LON)
	public double lon;
	@Column(name = RestaurantInfo.COL_APPR)
	public byte[] appr;
	@Column(name = RestaurantInfo.COL_TITLE)
	public String title;
	@Column(name = RestaurantInfo.COL_ADDRESS)
	public String address;
	@Column(name = RestaurantInfo.COL_TELEPHONE)
	public byte[] telephone;
	@Column(name = RestaurantInfo.COL_PIC_LIST)
	public byte[] picList;
	@Column(name = RestaurantInfo.COL_BATCH)
	public byte[] batch;
	@Column(name = RestaurantInfo.COL_BUSINESS_HOUR)
	public byte[] businessHour;
	/** 与当前经纬度的距离 */
	@Column(name = RestaurantInfo.COL_DISTENCE)
	public int distence;
	@Column(name = RestaurantInfo.COL_COLLECT_USERS)
	public byte[] collectUsers;
	@Column(name = RestaurantInfo.COL_FIRST_PIC_URL)
	public String firstPicUrl;
	@Column(name = RestaurantInfo.COL_PIC_COUNT)
	public int picCount;
	@Column(name = RestaurantInfo.COL_TOTAL_APPRAISE)
	public int totalAppraise;
	@Column(name = RestaurantInfo.COL_TOTAL_COMMENT)
	public int totalComment;
	@Column(name = RestaurantInfo.COL_TOTAL_COLLECTION)
	public int totalCollection;
	@Column(name = RestaurantInfo.COL_SHOPHOURS)
	public String shopHours;
	@Column(name = RestaurantInfo.COL_SOURCE)
	public int source;
	@Column(name = RestaurantInfo.COL_DIANPING_URL)
	public String dianpingUrl;
	@Column(name = RestaurantInfo.COL_HIGHLIGHT)
	public String highlight;
	@Column(name = RestaurantInfo.COL_STAR_LEVEL)
	public float starLevel;
	@Column(name = RestaurantInfo.COL_GLANCE_COUNT)
  	public int glanceCount;

	/**
	 * This field and the two below have no Column annotation, so ActiveAndroid does not persist
	 * them. They live only in memory or in Java serialization.
	 */
	public Date createdTime; // 创建时间
	public boolean isCurUserCollect;// 是否已经收藏
	/** 餐厅来源 */
	public int resttType;
	public static final String COL_SHARE_URL = "share_url";
	@Column(name = RestaurantInfo.COL_SHARE_URL)
	public String shareUrl;

	/**
	 * 根据餐厅id查询餐厅数据。
	 *
	 * @param resttId
	 * @return
	 */
	public static RestaurantInfo loadByResttId(long resttId) {
		// The id is concatenated into the where clause. executeSingle yields the single matching
		// row, or null when none exists.
		return new Select().from(RestaurantInfo.class).where(COL_RESTT_ID + "=" + resttId).executeSingle();
	}

	/**
	 * Builds the collecting-user entry first, then decodes the stored list so a duplicate can be
	 * checked before inserting.
	 */
	public void addRestaurantCollect(long userId, String userHead) {
		SollanorProto.ResttAggInfo.SmpUser.Builder smp = SollanorProto.ResttAggInfo.SmpUser.newBuilder();
		smp.setUserId(userId);
		smp.setHeaderPicUrl(userHead);

		List<SollanorProto.ResttAggInfo.SmpUser> userList = PBConvertUtils.parseBytesToSmpUserList(this.collectUsers);
		// Both a null result and an empty list are replaced with a fresh ArrayList, so the add
		// below works on a list this method owns.
		if (userList == null || userList.size() == 0) {
			userList = new ArrayList<>();
		}

		// Scans for the same user id. If it is found, the list is left unchanged.
		boolean canAdd = true;
		for (int index = 0, size = userList.size(); index < size; index++) {
			SollanorProto.ResttAggInfo.SmpUser user = userList.get(index);
			if (user.getUserId() == userId) {
				canAdd = false;
				break;
			}
		}
		if (canAdd) {
			// New collectors go to the front, so the list is ordered newest first. For example,
			// adding user 7 to [3, 5] gives [7, 3, 5].
			userList.add(0, smp.build());
		}

		// The list is re-encoded into the byte field even when nothing was added.
		this.collectUsers = PBConvertUtils.smpUserListToBytes(userList);
		this.totalCollection++;
	}

	public void removeRestaurantCollect(long userId) {
		// The list is decoded only when the stored bytes are non-empty.
		if (this.collectUsers != null && this.collectUsers.length > 0) {
			List<SollanorProto.ResttAggInfo.SmpUser> userList = PBConvertUtils.parseBytesToSmpUserList(this.collectUsers);

			if (userList != null && userList.size() > 0) {
				// Walks from the end and stops at the first match, so only one entry with that
				// user id is removed.
				for (int index = userList.size() - 1; index >= 0; index--) {
					SollanorProto.ResttAggInfo.SmpUser user = userList.get(index);
					if (user.getUserId() == userId) {
						userList.remove(index);

						// Re-encodes only when an entry was removed. Otherwise the original bytes
						// stay untouched.
						this.collectUsers = PBConvertUtils.smpUserListToBytes(userList);
						break;
					}
				}
			}
		}
		// The counter goes down whether or not the user was found, but it never drops below zero.
		// From 0 it stays 0.
		if (this.totalCollection >= 1) this.totalCollection--;
	}
}
