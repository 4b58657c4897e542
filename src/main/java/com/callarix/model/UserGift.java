/*
 * Caches a user's vouchers in user_gift, one ActiveAndroid row per user and gift id. convertFromPb
 * maps the protobuf UserGift into an unsaved row. The static helpers select, delete and update
 * rows by user or gift id. notifyChange tells content observers of the table's URI that the data
 * changed. copy and clearId produce a model that is not tied to an existing row id.
 */
package com.callarix.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.callarix.pb.SollanorProto;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

@Table(name = UserGift.TABLE_NAME, id = BaseColumns._ID)
public class UserGift extends Model implements Serializable {

	public static final String TABLE_NAME = "user_gift";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_GIFT_ID = "gift_id";
	public static final String COL_PAR_VALUE = "par_value";
	public static final String COL_T_START = "t_start";
	public static final String COL_T_End = "t_end";
	public static final String COL_STATUS = "status";
	public static final String COL_DESC = "desc";
	public static final String COL_TYPE = "type";
	/**
	 * Both columns belong to both named groups, so each group is the pair (user_id, gift_id),
	 * making that pair unique.
	 */
	@Column(name = COL_USER_ID, uniqueGroups = { "gift_id", "user_id" })
	public long userId;
	@Column(name = COL_GIFT_ID, uniqueGroups = { "gift_id", "user_id" })
	public long giftId;
	@Column(name = COL_PAR_VALUE)
	public int parValue;
	@Column(name = COL_T_START)
	public long tStart;
	@Column(name = COL_T_End)
	public long tEnd;
	@Column(name = COL_STATUS)
	public int status;
	@Column(name = COL_DESC)
	public String desc;
	@Column(name = COL_TYPE)
	public int type;

	/**
	 * 通知数据库变化
	 * 
	 */
	public static void notifyChange() {
		// Builds the table URI through ActiveAndroid's ContentProvider and notifies observers
		// registered on it.
		Uri notificationUri = ContentProvider.createUri(UserGift.class, null);
		Cache.getContext().getContentResolver()
				.notifyChange(notificationUri, null);
	}

	/**
	 * 删除指定用户的代金券
	 * 
	 * @param userId
	 *            指定用户id
	 */
	public static void deleteUserGiftByUserId(long userId) {
		new Delete().from(UserGift.class).where("user_id =" + userId).execute();
	}

	/**
	 * 删除指定id的代金券
	 * 
	 * @param giftId
	 *            指定代金券id
	 */
	public static void deleteGiftById(long giftId) {
		// Matches only gift_id, so the gift is removed for every user holding it.
		new Delete().from(UserGift.class).where("gift_id =" + giftId).execute();
	}

	/**
	 * 将指定giftid的数据status配成指定的状态值
	 * 
	 * @param giftId
	 * @param status
	 */
	public static void setGiftToStatus(long giftId, int status) {
		// Likewise matches gift_id alone, so every user's row with this gift gets the new status.
		new Update(UserGift.class).set("status=" + status)
				.where("gift_id=" + giftId).execute();
	}

	/**
	 * Builds an unsaved row; the row id stays unset until the caller saves it.
	 */
	public static UserGift convertFromPb(long userId, SollanorProto.UserGift gift) {

		UserGift model = new UserGift();
		model.userId = userId;
		model.giftId = gift.getGiftId();
		model.parValue = gift.getParvalue();
		model.tStart = gift.getTStart();
		model.tEnd = gift.getTEnd();
		model.status = gift.getStatus();
		model.desc = gift.getDesc();
		model.type = gift.getType();

		return model;
	}

	/**
	 * 加载代金券，from数据库
	 * 
	 * @param userId
	 *            用户id->加载指定用户的
	 * @return
	 */
	public static List<UserGift> loadGiftsByUserId(long userId) {
		List<UserGift> gifts = new Select().from(UserGift.class)
				.where("user_id=" + userId).execute();
		return gifts;
	}

	/**
	 * 加载指定id的代金券
	 * 
	 * @param giftId
	 *            代金券id
	 * @return
	 */
	public static UserGift loadGiftById(long giftId) {
		UserGift gift = new Select().from(UserGift.class)
				.where("gift_id=" + giftId).executeSingle();
		return gift;
	}

	/**
	 * Returns null for null input. The copy has no row id, and desc is shared as the same String
	 * reference.
	 */
	public static UserGift copy(UserGift gift) {
		UserGift tmp = null;
		if (null != gift) {
			tmp = new UserGift();
			tmp.userId = gift.userId;
			tmp.giftId = gift.giftId;
			tmp.parValue = gift.parValue;
			tmp.tStart = gift.tStart;
			tmp.tEnd = gift.tEnd;
			tmp.status = gift.status;
			tmp.desc = gift.desc;
			tmp.type = gift.type;
		}

		return tmp;
	}

	/**
	 * Sets the inherited mId field to null through reflection, removing the final flag first, so a
	 * later save inserts rather than updates. getField finds only public fields. Both caught
	 * exceptions are printed, leaving the id unchanged.
	 */
	public void clearId() {
		try {
			Field field = getClass().getField("mId");
			field.setAccessible(true);
			Field modifiersField = Field.class.getDeclaredField("modifiers");
			modifiersField.setAccessible(true);
			modifiersField.setInt(field, field.getModifiers()
					& ~Modifier.FINAL);
			field.set(this, null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
}
