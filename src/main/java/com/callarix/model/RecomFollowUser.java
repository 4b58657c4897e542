/*
 * Caches recommended users to follow, one ActiveAndroid row per recommendation. Rows are tagged
 * with the logged-in user's id, so several accounts can share the table. convertFromRecAttUser
 * builds an unsaved row from the protobuf RecAttUser. It picks the reason text from the
 * recommendation type.
 */
package com.callarix.model;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callarix.pb.SollanorProto;

@Table(name = RecomFollowUser.TABLE_NAME, id = BaseColumns._ID)
public class RecomFollowUser extends Model {

	public static final String TABLE_NAME = "recom_follow_user";
	public static final String COL_LOGIN_USERID = "login_user_id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_RECOM_TYPE = "recom_type";
	public static final String COL_NAME = "name";
	public static final String COL_PORTRAIT = "portrait";
	public static final String COL_USER_LEVEL = "user_level";
	public static final String COL_REASON = "reason";

	@Column(name = COL_LOGIN_USERID)
	public Long loginUserId;

	@Column(name = COL_USER_ID)
	public Long userId;

	@Column(name = COL_RECOM_TYPE)
	public int recomType;

	@Column(name = COL_NAME)
	public String name;

	@Column(name = COL_PORTRAIT)
	public String portrait;

	@Column(name = COL_USER_LEVEL)
	public int userLevel;

	@Column(name = COL_REASON)
	public String reason;

	/**
	 * Builds an unsaved row; the caller must save it. The name, portrait and user id come from the
	 * nested BaseUserInfo.
	 */
	public static RecomFollowUser convertFromRecAttUser(long loginUserId,
			SollanorProto.RecAttUser recAttUser) {
		RecomFollowUser dbRecom = new RecomFollowUser();
		dbRecom.loginUserId = loginUserId;
		SollanorProto.BaseUserInfo userInfo = recAttUser.getUser();
		dbRecom.name = userInfo.getNickName();
		dbRecom.portrait = userInfo.getPicUrl();
		// Defaults to a single space, so reason is never null even when no text applies.
		dbRecom.reason = " ";
		// Types 1 and 2 use the user's introduction, while types 3 and 4 use the server's
		// rcReasion. Any other type, or a missing field, keeps the single-space default.
		if (recAttUser.getRcType() == 2 || recAttUser.getRcType() == 1) {
			if (userInfo.hasIntroduction())
				dbRecom.reason = userInfo.getIntroduction();
		} else if ((recAttUser.getRcType() == 3 || recAttUser.getRcType() == 4)
				&& recAttUser.hasRcReasion()) {
			dbRecom.reason = recAttUser.getRcReasion();
		}
		dbRecom.userId = userInfo.getUserId();
		dbRecom.recomType = recAttUser.getRcType();
		return dbRecom;
	}
}
