/*
 * Caches the users who follow a given master user, with the same layout as Follow but in its own
 * table. Master and user id form one unique group with REPLACE, so re-saving a pair overwrites its
 * row. Helpers list stored relation ids and turn server SmpUserInfo entries into unsaved rows.
 */
package com.callarix.model;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callarix.pb.SollanorProto;

import java.util.ArrayList;
import java.util.List;

@Table(id = "_id" ,name = Followers.TABLE_NAME)
public class Followers extends Model {

    public static final int TYPE = 2;
    public static final String TABLE_NAME = "followers";

    public static final String COL_RELATION_ID = "relation_id";

    @Column(name = Followers.COL_RELATION_ID)
    public long relationId;

    public static final String COL_MASTER_USER_ID = "master_user_id";
    @Column(name = Followers.COL_MASTER_USER_ID, uniqueGroups = {"followers"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
    public long masterId;


    public static final String COL_USER_ID = "user_id";
    @Column(name = Followers.COL_USER_ID, uniqueGroups = {"followers"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
    public long userId;

    public static final String COL_NICK_NAME = "nick_name";
    @Column(name = Followers.COL_NICK_NAME)
    public String nickName;

    public static final String COL_PORTRAIT = "portrait";
    @Column(name = Followers.COL_PORTRAIT)
    public String portrait;

    public static final String COL_ISVERIFY = "is_verify";
    @Column(name = Followers.COL_ISVERIFY)
    public boolean isVerify;


    /**
     * Same query as Follow.getUserFollowIds on the followers table: relation ids for masterId
     * sorted ascending, or an empty list when none are stored.
     */
    public static List<Long> getUserFollowersIds(long masterId) {
        Cursor cursor = ActiveAndroid.getDatabase().query(Followers.TABLE_NAME,
                new String[]{Followers.COL_RELATION_ID},
                Followers.COL_MASTER_USER_ID + "=" + masterId, null, null, null,
                Followers.COL_RELATION_ID, "");

        List<Long> ids = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Fills every persisted column from the message and leaves the row unsaved.
     */
    public static Followers SmpUserInfoToFollowers(long masterId, SollanorProto.SmpUserInfo userInfo) {
        Followers followers = new Followers();
        followers.masterId = masterId;
        followers.relationId = userInfo.getRlid();
        followers.userId = userInfo.getUserid();
        followers.nickName = userInfo.getNickName();
        followers.portrait = userInfo.getHeadPicUrl();
        followers.isVerify = userInfo.getIsv();
        return followers;
    }

    public int status = 0;
}
