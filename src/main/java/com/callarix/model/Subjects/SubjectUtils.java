/*
 * Reads and writes cached subjects and their per-user list entries, and exposes them to a
 * CursorLoader through the ActiveAndroid content provider. saveSubjectInfo writes the protobuf
 * bytes into the subject table and upserts the matching subject_type row; queryData reads the
 * bytes back by id and parses them. Lists are read through SUBJECT_URI with a selection on user
 * and type, ordered by entry time ascending. None of the write helpers here notify observers
 * themselves, so loaders on SUBJECT_URI only reload after notifyChanged is called.
 */
package com.callarix.model.Subjects;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callarix.pb.SollanorProto;
import com.google.protobuf.InvalidProtocolBufferException;

public class SubjectUtils {

    /**
     * Join text that matches each subject row to its type rows by subject id.
     */
    public static final String TABLE_NAME_INNER_JOIN = Subject.TABLE_NAME + " INNER JOIN "
            + SubjectType.TABLE_NAME + " ON " + Subject.TABLE_NAME + "." + Subject.COL_ID + "="
            + SubjectType.TABLE_NAME + "." + SubjectType.COL_SUBJECT_ID;


    /**
     * Starts from the provider URI for Subject and appends the subject_type table name as an extra
     * path segment, giving a URI distinct from the plain Subject one.
     */
    public static final Uri SUBJECT_URI = ContentProvider.createUri(Subject.class, null).buildUpon().appendPath(SubjectType.TABLE_NAME).build();

    public static final String ORDER_BY_CREATED_TIME = SubjectType.COL_TIME + " asc";

    private static final String[] SUBJECT_PROJECTION = new String[]{Subject.COL_DATA};

    /**
     * Values are written into the SQL text rather than bound; for userId 7 and type "collect_type"
     * it yields subject_type.user_id = 7 and subject_type.type = 'collect_type'.
     */
    public static String getSelection(long userId, String type) {
        return SubjectType.TABLE_NAME + "." + SubjectType.COL_USER_ID + " = " + userId + " and "
                + SubjectType.TABLE_NAME + "." + SubjectType.COL_TYPE + " = '" + type + "'";
    }

    /**
     * Projects only the data column, so each cursor row holds one serialized subject, oldest entry
     * first.
     */
    public static CursorLoader getCursorLoader(Context context, long userId, String type) {
        return new CursorLoader(context, SubjectUtils.SUBJECT_URI, SUBJECT_PROJECTION, getSelection(userId, type),
                null, ORDER_BY_CREATED_TIME);

    }


    /**
     * 获取帖子的数据
     *
     * @return 解析后的帖子，不存在或解析失败时为null
     */
    public static SollanorProto.SubjectInfo queryData(long subject_id) {
        // executeSingle gives the first matching row or null; because subject_id is unique, at
        // most one row can match.
        Subject subject = new Select().from(Subject.class).where(Subject.COL_ID + "=?", subject_id).executeSingle();
        if (subject != null && subject.data != null) {
            try {
                return SollanorProto.SubjectInfo.parseFrom(subject.data);
            } catch (InvalidProtocolBufferException e) {
                // A parse failure is only logged, and control falls through to return null, the
                // same result as a missing row.
                e.printStackTrace();
            }
        }
        return null;
    }
    public static void deleteSubjectType(long user_id, String type) {
        // A null or empty type makes the call do nothing.
        if (!TextUtils.isEmpty(type)) {
            new Delete().from(SubjectType.class).where(SubjectType.COL_USER_ID + "=?", user_id)
                    .and(SubjectType.COL_TYPE + "=?", type).execute();
        }
    }

    public static void deleteSubjectIdType(long subject_id, String type) {
        if (!TextUtils.isEmpty(type)) {
            // Removes this subject's entries of the given type for every user, not just one.
            new Delete().from(SubjectType.class).where(SubjectType.COL_SUBJECT_ID + "=?", subject_id)
                    .and(SubjectType.COL_TYPE + "=?", type).execute();
        }
    }

    public static void addSubjectType(long subject_id, long user_id, String type) {
        // Inserts a fresh row on each call without looking for an existing entry, so two calls
        // with the same arguments leave two rows.
        if (!TextUtils.isEmpty(type)) {
            SubjectType subjectType = new SubjectType();
            subjectType.subjectId = subject_id;
            subjectType.type = type;
            subjectType.userId = user_id;
            subjectType.time = System.currentTimeMillis();
            subjectType.save();
        }
    }
    public static void saveSubjectInfo(SollanorProto.SubjectInfo subj, long user_id, String type) {
        // A null message is ignored and nothing is written.
        if (subj == null) return;
        Subject subject = new Subject();
        subject.subject_id = subj.getId();
        subject.data = subj.toByteArray();
        // An existing row with the same subject_id is replaced by the unique conflict rule, so the
        // stored bytes always reflect the latest save.
        subject.save();

        // Looks for the entry matching subject, user and type so a resave refreshes it instead of
        // adding a row; type is not checked for empty here.
        SubjectType subjectType = new Select().from(SubjectType.class).where(SubjectType.COL_SUBJECT_ID + "=?", subj.getId())
                .and(SubjectType.COL_USER_ID + "=?", user_id).and(SubjectType.COL_TYPE + "=?", type).executeSingle();
        if (subjectType == null) {
            subjectType = new SubjectType();
        }
        subjectType.subjectId = subj.getId();
        subjectType.userId = user_id;
        subjectType.type = type;
        // Refreshing the time moves a resaved entry to the end of the ascending list order.
        subjectType.time = System.currentTimeMillis();
        subjectType.save();
    }
    public static void notifyChanged() {
        // Loaders watching SUBJECT_URI are told to requery; callers run this after the writes
        // above.
        Cache.getContext().getContentResolver().notifyChange(SUBJECT_URI, null);
    }
}
