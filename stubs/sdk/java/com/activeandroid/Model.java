// Stand-in for ActiveAndroid's Model (not served on Maven Central): written from the app's calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.content.ContentProvider;

/**
 * A row of the table of its class (see TableInfo). save() inserts a new row or updates the row of
 * its id; unique constraints declared by @Column act as SQLite does (REPLACE drops the old row).
 * Saving and deleting notify observers of the row's URI (so of the table's URI too).
 */
public abstract class Model {

    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /** The row of the given id, or null. */
    public static <T extends Model> T load(Class<T> type, long id) {
        return new com.activeandroid.query.Select().from(type).where(
                Cache.getTableInfo(type).getIdName() + "=?", id).executeSingle();
    }

    /** Writes the row; returns its id, or -1 if SQLite refused it. */
    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = info.toValues(this);
        long id = -1;
        if (mId != null) {
            if (db.update(info.getTableName(), values, info.getIdName() + "=?",
                    new String[]{mId.toString()}) > 0) {
                id = mId;
            } else {
                values.put(info.getIdName(), mId);
            }
        }
        if (id == -1) {
            id = db.insert(info.getTableName(), null, values);
        }
        mId = id == -1 ? null : Long.valueOf(id);
        notifyChange(info);
        return id;
    }

    public final void delete() {
        TableInfo info = Cache.getTableInfo(getClass());
        if (mId == null) {
            return;
        }
        Cache.openDatabase().delete(info.getTableName(), info.getIdName() + "=?",
                new String[]{mId.toString()});
        notifyChange(info);
        mId = null;
    }

    /** Fills the column fields (and the id) from the current row; columns the cursor lacks are left. */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        int idIndex = cursor.getColumnIndex(info.getIdName());
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        info.load(this, cursor);
    }

    private void notifyChange(TableInfo info) {
        if (Cache.getContext() != null) {
            Cache.getContext().getContentResolver().notifyChange(
                    ContentProvider.createUri(info.getType(), mId), null);
        }
    }
}
