/*
 * Converts user profiles between the protobuf BaseUserInfo and SCGetUserInfoRet messages and
 * UserInfo rows, and checks which profile fields are still empty. Both directions copy a shared
 * core of id, nickname, picture, age, gender, hometown, residence and interests. The conversion of
 * a full user response runs the base conversion first and then layers counters and score values on
 * top. updateOrSaveFromPB loads by user id and either patches the existing row or saves a newly
 * converted one.
 */
package com.callarix.model;

import android.text.TextUtils;

import com.callarix.pb.SollanorProto;

import java.util.List;

public class UserInfoUtil {

	public static SollanorProto.BaseUserInfo UserInfoToPB(UserInfo cUInfo) {
		if(cUInfo == null) return null;
		SollanorProto.BaseUserInfo.Builder builder = SollanorProto.BaseUserInfo.newBuilder();
		// userId is a boxed Long and is unboxed here, and protobuf setters reject null strings, so
		// the row needs a user id, nickname, photopath, hometown and residence that are not null.
		builder.setUserId(cUInfo.userId);
		builder.setNickName(cUInfo.nickname);
		builder.setPicUrl(cUInfo.photopath);
		builder.setAge(cUInfo.age);
		builder.setGender(cUInfo.gender);
		builder.setHometown(cUInfo.hometown);
		builder.setResidence(cUInfo.residence);
		// Interests are added only when the stored bytes parse to a list; a null result leaves the
		// list empty.
		List<String> interasts = PBConvertUtils.parseBytesToStringList(cUInfo.interest);
		if (interasts != null) {
			builder.addAllInterestList(interasts);
		}
		return builder.build();
	}

	public static UserInfo userInfoPBToDB(SollanorProto.BaseUserInfo bInfo) {
		if(bInfo == null) return null;
		UserInfo dbInfo = new UserInfo();
		dbInfo.userId = bInfo.getUserId();
		dbInfo.nickname = bInfo.getNickName();
		dbInfo.photopath = bInfo.getPicUrl();
		dbInfo.age = bInfo.getAge();
		dbInfo.gender = bInfo.getGender();
		dbInfo.hometown = bInfo.getHometown();
		dbInfo.residence = bInfo.getResidence();

		// BaseUserInfo carries no counters, so these start at 0; the response overload fills them
		// afterwards.
		dbInfo.collectionCount = 0; // default
		dbInfo.postCount = 0; // default
		dbInfo.likedCount = 0; // default
		dbInfo.isVerify = bInfo.getIsV();
		dbInfo.vUserTag = bInfo.getVtag();
		dbInfo.introduction = bInfo.getIntroduction();
		dbInfo.interest = PBConvertUtils.stringListToBytes(bInfo.getInterestListList());
		// Optional fields that are absent become null in the row instead of protobuf defaults.
		dbInfo.merchantInfo = bInfo.hasMerchant() ? bInfo.getMerchant().toByteArray() : null;
		dbInfo.telephone = bInfo.hasTelephone() ? bInfo.getTelephone() : null;
		return dbInfo;
	}

	public static UserInfo userInfoPBToDB(SollanorProto.SCGetUserInfoRet scUserInfo) {
		if(scUserInfo == null) return null;
		// getBaseInfo returns a default message when the field is unset, so dbUser is not null
		// here.
		UserInfo dbUser = userInfoPBToDB(scUserInfo.getBaseInfo());

		// The collection count is copied only when present and otherwise stays 0; the other
		// counters take the protobuf default of 0 when absent.
		if (scUserInfo.hasCollectCount()) {
			dbUser.collectionCount = scUserInfo.getCollectCount();
		}

		dbUser.postCount = scUserInfo.getPostCount();
		dbUser.likedCount = scUserInfo.getBeLikeCount();
		dbUser.attentionCount  = scUserInfo.getAttentionCount();
		dbUser.beattentionCount = scUserInfo.getBeAttentionCount();

		//积分等级信息
		dbUser.scoreTotal = scUserInfo.getSlevel().getTotal();
		// getSlevel returns a default message when unset, so all five score fields become 0 in
		// that case.
		dbUser.level = scUserInfo.getSlevel().getLevel();
		dbUser.levelScore = scUserInfo.getSlevel().getLScore();
		dbUser.nextLscore = scUserInfo.getSlevel().getNextlScore();
		dbUser.levelTotal = scUserInfo.getSlevel().getTotalLevel();
		return dbUser;
	}

	public static boolean isUserInfoCompleted(SollanorProto.BaseUserInfo pbUserInfo) {
		// A profile counts as completed as soon as it has a non-empty nickname, whatever the other
		// fields hold.
		return pbUserInfo != null && !TextUtils.isEmpty(pbUserInfo.getNickName());
	}

	public static boolean isUserNickNameEmpty(SollanorProto.BaseUserInfo pbUserInfo) {
		return pbUserInfo == null || TextUtils.isEmpty(pbUserInfo.getNickName());
	}

	public static boolean isUserPhotoEmpty(SollanorProto.BaseUserInfo pbUserInfo) {
		return pbUserInfo == null || TextUtils.isEmpty(pbUserInfo.getPicUrl());
	}

	public static boolean isUserGenderEmpty(SollanorProto.BaseUserInfo pbUserInfo) {
		// A negative gender, such as the -1 default in UserInfo, means unset.
		return pbUserInfo == null || pbUserInfo.getGender() < 0;
	}

	public static boolean isUserInterestListEmpty(SollanorProto.BaseUserInfo pbUserInfo) {
		return pbUserInfo == null || pbUserInfo.getInterestListCount() == 0;
	}
	public static boolean hasUserInfoInDB(long userId){
		UserInfo user = UserInfo.loadByUserId(userId);
		// A stored row counts only if it exists, has a gender of 0 or more and a non-empty
		// nickname.
		if (user != null && user.gender >= 0 && !TextUtils.isEmpty(user.nickname)){
			return true;
		}
		return false;
	}


	/**
	 * 从pb的UserInfo信息更新数据库里面的用户信息
	 * 
	 * @param pbUser
	 */
	public static void updateOrSaveFromPB(SollanorProto.BaseUserInfo pbUser) {
		// pbUser must not be null, since its user id is read at once.
		UserInfo user = UserInfo.loadByUserId(pbUser.getUserId());
		// An existing row always gets the core fields overwritten, takes optional fields only when
		// present, and keeps its local counters and score values.
		if (user != null) {
			// 如果查询到本地已有
			user.nickname = pbUser.getNickName();
			user.gender = pbUser.getGender();
			user.hometown = pbUser.getHometown();
			user.residence = pbUser.getResidence();
			user.interest = PBConvertUtils.stringListToBytes(pbUser.getInterestListList());
			user.photopath = pbUser.getPicUrl();
			user.age = pbUser.getAge();
			
			//Vuser base info
			if(pbUser.hasIsV())
				user.isVerify = pbUser.getIsV();
			if(pbUser.hasIntroduction())
				user.introduction = pbUser.getIntroduction();
			if(pbUser.hasVtag())
				user.vUserTag = pbUser.getVtag();
			if(pbUser.hasType())
				user.usertype = pbUser.getType();
			if(pbUser.hasMerchant())
				user.merchantInfo = pbUser.getMerchant().toByteArray();
		} else {
			// No local row: a full conversion is saved, with counters starting at 0.
			user = UserInfoUtil.userInfoPBToDB(pbUser);
		}
		// Saving an existing row updates it by its row id; a new row relies on the unique user_id
		// rule.
		user.save();
	}

}
