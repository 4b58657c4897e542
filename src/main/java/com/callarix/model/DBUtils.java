/*
 * Keeps locally cached user and message rows in step with server data through static helpers over
 * ActiveAndroid. User profile protobufs are merged field by field into UserInfo rows. The richer
 * get-user-info reply first merges its base info, then overwrites the counters and level data on
 * that same row. The message helpers count a user's unread messages and mark them all read,
 * announcing the change through the Message content URI so observers refresh.
 */
package com.callarix.model;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.callarix.pb.SollanorProto;

public class DBUtils {

    /**
     * update mobileNubmer by userId
     * 
     * @param userId
     * @param mobileNumber
     */
    public static void updateUserMobileNo(long userId, String mobileNumber) {

        new Update(UserInfo.class).set("telephone = ?", mobileNumber)
                .where("user_id=" + userId).execute();
    }

    /**
     * Merges a profile into the cached row: only fields the message carries (has* true) overwrite
     * stored values, so a partial profile leaves the rest intact. An interest list is written only
     * when non-empty, so an empty list cannot clear stored interests. With no cached row, the
     * whole message is converted and saved as a new row.
     */
    public static void updateUserInfo(SollanorProto.BaseUserInfo userInfo) {
        UserInfo user = UserInfo.loadByUserId(userInfo.getUserId());

        if (user != null) {
            if (userInfo.hasPicUrl()) {
                user.photopath = userInfo.getPicUrl();
            }

            if (userInfo.hasNickName()) {
                user.nickname = userInfo.getNickName();
            }

            if (userInfo.hasHometown()) {
                user.hometown = userInfo.getHometown();
            }

            if (userInfo.hasResidence()) {
                user.residence = userInfo.getResidence();
            }

            if (userInfo.hasGender()) {
                user.gender = userInfo.getGender();
            }

            if (userInfo.hasAge()) {
                user.age = userInfo.getAge();
            }

            if (userInfo.getInterestListCount() > 0) {
                user.interest = PBConvertUtils.stringListToBytes(userInfo
                        .getInterestListList());
            }

            if (userInfo.hasIsV()) {
                user.isVerify = userInfo.getIsV();
            }
            if (userInfo.hasVtag()) {
                user.vUserTag = userInfo.getVtag();
            }

            if (userInfo.hasIntroduction()) {
                user.introduction = userInfo.getIntroduction();
            }

            if (userInfo.hasType()) {
                user.usertype = userInfo.getType();
            }

            if (userInfo.hasMerchant()) {
                user.merchantInfo = userInfo.getMerchant().toByteArray();
            }

            if (userInfo.hasTelephone()) {
                user.telephone = userInfo.getTelephone();
            }
            user.save();

        } else {
            user = UserInfoUtil.userInfoPBToDB(userInfo);
            user.save();
        }

    }

    public static void updateUserInfo(SollanorProto.SCGetUserInfoRet scUserInfo) {
        // Runs first so that a row for this user exists before it is reloaded below.
        updateUserInfo(scUserInfo.getBaseInfo());
        UserInfo userInfo = UserInfo.loadByUserId(scUserInfo.getBaseInfo()
                .getUserId());
        // Only the collect count is guarded; the remaining counters and level fields are copied
        // unconditionally, taking the protobuf defaults when absent.
        if (scUserInfo.hasCollectCount()) {
            userInfo.collectionCount = scUserInfo.getCollectCount();
        }
        userInfo.postCount = scUserInfo.getPostCount();
        userInfo.likedCount = scUserInfo.getBeLikeCount();
        userInfo.attentionCount = scUserInfo.getAttentionCount();
        userInfo.beattentionCount = scUserInfo.getBeAttentionCount();
        userInfo.scoreTotal = scUserInfo.getSlevel().getTotal();
        userInfo.level = scUserInfo.getSlevel().getLevel();
        userInfo.levelScore = scUserInfo.getSlevel().getLScore();
        userInfo.nextLscore = scUserInfo.getSlevel().getNextlScore();
        userInfo.levelTotal = scUserInfo.getSlevel().getTotalLevel();
        userInfo.save();
    }

    public static int getUnreadMsgNum(Context context, long userId) {
        // Counts Message rows addressed to userId whose is_read flag is still 0.
        return new Select().from(Message.class)
                .where("dst_user_id = " + userId + " and is_read = 0").count();
    }

    public static void changAllReaded(Context context, long userId) {
        String sql = "update message set is_read = ? where dst_user_id = ? and is_read = ?";
        Object[] bindArgs = new Object[3];
        bindArgs[0] = 1;
        bindArgs[1] = userId;
        bindArgs[2] = 0;
        // Bind args set is_read to 1 for rows of this user where it is currently 0, leaving
        // already-read rows untouched.
        ActiveAndroid.execSQL(sql, bindArgs);
        // Tells observers of the Message content URI that data changed, so views reading unread
        // state re-query after the raw update.
        context.getContentResolver().notifyChange(
                ContentProvider.createUri(Message.class, null), null);
    }
}
