/*
 * Keeps the local copy of user profiles, one row per user id, with display fields, counters and
 * score and level values. Static helpers load a row by user id and apply single-field or score
 * changes as SQL UPDATE statements, each followed by a change notification on the UserInfo
 * provider URI so observing loaders refresh. The two score helpers accept either the protobuf
 * ScoreLevel or the push ScoreLevel and write the same five columns for the user id returned by
 * Profile.getUserId. Both score helpers are static synchronized, so they never run at the same
 * time.
 */
package com.callarix.model;

import android.content.Context;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.callarix.config.Profile;
import com.callarix.pb.SollanorProto;
import com.callarix.xgpush.pojo.ScoreLevel;

@Table(name = UserInfo.TABLE_NAME, id = "_id")
public class UserInfo extends Model {

    public static final String TAG = UserInfo.class.getSimpleName();

    public static final String TABLE_NAME = "user_info";

    public static final String COL_USER_ID = "user_id";    //用户ID

    public static final String COL_USER_NAME = "user_name"; //用户账号

    public static final String COL_REG_TYPE = "reg_type";    //注册类型

    public static final String COL_USER_TYPE = "user_type";   //用户类型

    public static final String COL_NICK_NAME = "nick_name"; //昵称

    public static final String COL_PWD = "pwd";             //用户密码

    public static final String COL_GENDER = "gender";        //性别，-1表示未设置

    public static final String COL_AGE = "age";             //年龄

    public static final String COL_PHOTO_PATH = "photo_path";    //头像

    public static final String COL_TELEPHONE = "telephone"; //绑定手机号

    public static final String COL_RESIDENCE = "residence";     //居住地区

    public static final String COL_HOMETOWN = "hometown";      //家乡

    public static final String COL_POST_COUNT = "post_count";    //帖子数

    public static final String COL_COLLECTION_COUNT = "collection_count";//收藏数

    public static final String COL_LIKED_COUNT = "liked_count";     //被点赞数

    public static final String COL_INTEREST = "interest";    //兴趣

    public static final String COL_ACCSTATUS = "accStatus";  //帖子可见状态

    public static final String COL_IS_VERIFY = "is_verify";     //V认证

    public static final String COL_VUSER_TAG = "";     //认证信息

    public static final String COL_INTRODUCTION = "introduction";  //个人简介

    public static final String COL_ATTENTION_COUNT = "attention_count";  //关注数目

    public static final String COL_BEATTENTION_COUNT = "beattention_count"; //被关注数目

    public static final String COL_MERCHANT_INFO = "merchant_info";     //商户信息

    public static final String COL_LEVEL = "level";  //等级

    public static final String COL_LEVEL_SCORE = "level_score";  //此等级积分

    public static final String COL_NEXT_LSCORE = "next_lscore";  //升级积分

    public static final String COL_LEVEL_TOTAL = "level_total";  //总等级

    public static final String COL_SCORE_TOTAL = "score_total";  //所有积分

    /**
     * Unique with REPLACE: saving a row whose user id already exists deletes the old row and
     * inserts this one.
     */
    @Column(name = COL_USER_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public Long userId;

    @Column(name = COL_USER_TYPE)
    public int usertype;

    /**
     * Also unique with REPLACE, so saving a user whose nickname equals another row's nickname
     * deletes that other row.
     */
    @Column(name = COL_NICK_NAME, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String nickname;

    @Column(name = COL_REG_TYPE)
    public int regtype;

    @Column(name = COL_PWD)
    public String pwd;

    /**
     * UserInfoUtil treats any negative gender as a missing profile field.
     */
    @Column(name = COL_GENDER)
    public int gender = -1;

    @Column(name = COL_AGE)
    public int age;

    /**
     * Defaults to an empty string rather than null until a picture URL is copied in.
     */
    @Column(name = COL_PHOTO_PATH)
    public String photopath = "";

    @Column(name = COL_TELEPHONE)
    public String telephone;

    @Column(name = COL_RESIDENCE)
    public String residence;

    @Column(name = COL_HOMETOWN)
    public String hometown;

    @Column(name = COL_POST_COUNT)
    public int postCount;

    @Column(name = COL_COLLECTION_COUNT)
    public int collectionCount;

    @Column(name = COL_LIKED_COUNT)
    public int likedCount;

    /**
     * Holds the interest list as bytes made by PBConvertUtils.stringListToBytes and read back with
     * parseBytesToStringList.
     */
    @Column(name = COL_INTEREST)
    public byte[] interest;

    @Column(name = COL_ACCSTATUS)
    public int accStatus;

    @Column(name = COL_IS_VERIFY)
    public boolean isVerify;

    @Column(name = COL_VUSER_TAG)
    public String vUserTag;

    @Column(name = COL_INTRODUCTION)
    public String introduction;

    @Column(name = COL_ATTENTION_COUNT)
    public int attentionCount;

    @Column(name = COL_BEATTENTION_COUNT)
    public int beattentionCount;

    /**
     * Holds the serialized merchant message bytes, or null when the source had none.
     */
    @Column(name = COL_MERCHANT_INFO)   //商户信息
    public byte[] merchantInfo;

    /**
     * This field and the four score fields below stay 0 until a full user response or a score
     * update fills them.
     */
    @Column(name = COL_LEVEL)
    public int level = 0;

    @Column(name = COL_LEVEL_SCORE)
    public int levelScore = 0;

    @Column(name = COL_NEXT_LSCORE)
    public int nextLscore = 0;

    @Column(name = COL_LEVEL_TOTAL)
    public int levelTotal = 0;

    @Column(name = COL_SCORE_TOTAL)
    public int scoreTotal = 0;

    /**
     * 按用户ID获取本地用户信息
     */
    public static UserInfo loadByUserId(long userid) {
        // The id is written into the SQL text; the result is null when no row has that user id.
        return new Select().from(UserInfo.class).where(COL_USER_ID + "=" + userid).executeSingle();
    }

    /**
     * 按用户ID更新单个字段
     *
     * @param oldUserId 用户ID
     * @param field     列名
     * @param value     新值
     */
    public static void updateFieldByUserId(long oldUserId, String field, String value) {
        // The column name is concatenated into the SQL, so field must be one of the column
        // constants; the value is bound as a string parameter, and observers are notified after
        // the update.
        new Update(UserInfo.class).set(field + " = ?", value).where(COL_USER_ID + "=" + oldUserId).execute();
        notifyChange();
    }

    public static void notifyChange() {
        // The URI carries no row id, so observers of the whole UserInfo table are notified.
        Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(UserInfo.class, null), null);
    }

    public static synchronized void updateUserScore(Context context, SollanorProto.ScoreLevel sl) {
        // A missing ScoreLevel or a next-level score of zero or less leaves the row unchanged,
        // e.g. nextlScore 0 returns at once.
        if (sl == null || sl.getNextlScore() <= 0) {
            return;
        }

        // The five numbers are bound as strings by appending ""; the update targets only the row
        // whose user id equals Profile.getUserId.
        new Update(UserInfo.class)
                .set(COL_SCORE_TOTAL + "=? , " + COL_LEVEL + "=? , " + COL_LEVEL_SCORE + "=? , " + COL_NEXT_LSCORE
                        + "=? , " + COL_LEVEL_TOTAL + "=?", sl.getTotal() + "", sl.getLevel() + "",
                        sl.getLScore() + "", sl.getNextlScore() + "", sl.getTotalLevel() + "")
                .where(COL_USER_ID + "=" + Profile.getUserId(context)).execute();
        notifyChange();
    }

    public static synchronized void updateUserScore(Context context, ScoreLevel sl) {
        // This variant applies only when isLevelGoup is non-zero; a zero value leaves the row as
        // it is.
        if (sl == null || sl.isLevelGoup == 0) {
            return;
        }

        new Update(UserInfo.class)
                .set(COL_SCORE_TOTAL + "=? , " + COL_LEVEL + "=? , " + COL_LEVEL_SCORE + "=? , " + COL_NEXT_LSCORE
                        + "=? , " + COL_LEVEL_TOTAL + "=?", sl.total + "", sl.level + "", sl.lScore + "",
                        sl.nextlScore + "", sl.totalLevel + "").where(COL_USER_ID + "=" + Profile.getUserId(context))
                .execute();
        notifyChange();
    }
}
