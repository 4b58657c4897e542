/*
 * Caches the users a given user follows as ActiveAndroid rows keyed by the follower (master) and
 * the followed user. The master and user ids form one unique group with REPLACE, so saving the
 * same pair again replaces the older row instead of adding a duplicate. Helpers test whether the
 * signed-in user follows someone, list the relation ids stored for a master, and build unsaved
 * rows from server SmpUserInfo messages.
 */
package com.callarix.model;

import android.content.Context;
import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.callarix.config.Profile;
import com.callarix.pb.SollanorProto;

import java.util.ArrayList;
import java.util.List;

@Table(id = "_id" ,name = Follow.TABLE_NAME)
public class Follow extends Model {


    /**
     * Constant 1 here, against 2 in Followers.
     */
    public static final int TYPE = 1;
    public static final String TABLE_NAME = "follow";

    public static final String COL_RELATION_ID = "relation_id";
    @Column(name = Follow.COL_RELATION_ID)
    public long relationId;

    public static final String COL_MASTER_USER_ID = "master_user_id";
    @Column(name = Follow.COL_MASTER_USER_ID, uniqueGroups = {"follow"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
    public long masterId;

    public static final String COL_USER_ID = "user_id";
    @Column(name = Follow.COL_USER_ID, uniqueGroups = {"follow"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
    public long userId;

    public static final String COL_NICK_NAME = "nick_name";
    @Column(name = Follow.COL_NICK_NAME)
    public String nickName;

    public static final String COL_PORTRAIT = "portrait";
    @Column(name = Follow.COL_PORTRAIT)
    public String portrait;

    public static final String COL_ISVERIFY = "is_verify";
    @Column(name = Follow.COL_ISVERIFY)
    public boolean isVerify;

    /**
     * True when a row links the current profile user, as master, to uid; it reads only the local
     * cache, so it reflects the last saved list.
     */
    public static boolean isCurUserFollow(Context context, long uid) {
        return new Select().from(Follow.class)
                .where(COL_MASTER_USER_ID + "=" + Profile.getUserId(context) + " and " + COL_USER_ID + "=" + uid)
                .exists();
    }

    /**
     * Returns relation ids for masterId in ascending relation_id order, read from cursor column 0,
     * the only projected column; the list is empty, never null, when nothing is cached.
     */
    public static List<Long> getUserFollowIds(long masterId) {
        Cursor cursor = ActiveAndroid.getDatabase().query(Follow.TABLE_NAME,
                new String[]{Follow.COL_RELATION_ID},
                Follow.COL_MASTER_USER_ID + "=" + masterId, null, null, null,
                Follow.COL_RELATION_ID, "");

        List<Long> ids = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Builds a row without saving it; the caller decides when to persist it.
     */
    public static Follow SmpUserInfoToFollow(long masterId, SollanorProto.SmpUserInfo userInfo) {
        Follow follow = new Follow();
        follow.masterId = masterId;
        follow.relationId = userInfo.getRlid();
        follow.userId = userInfo.getUserid();
        follow.nickName = userInfo.getNickName();
        follow.portrait = userInfo.getHeadPicUrl();
        follow.isVerify = userInfo.getIsv();
        return follow;
    }
}
