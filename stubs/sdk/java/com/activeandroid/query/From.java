// Stand-in for ActiveAndroid's From (not served on Maven Central): written from the app's calls.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The table part of a Select or Delete. Clauses are used as written: where(..) and and(..) join
 * with AND, and their arguments bind the placeholders in order.
 */
public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<Object>();
    private String mOrderBy;
    private String mLimit;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause) {
        mWhere.setLength(0);
        mWhere.append(clause);
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public From and(String clause) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append(clause);
        return this;
    }

    public From and(String clause, Object... args) {
        and(clause);
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = String.valueOf(limit);
        return this;
    }

    /** Select: the matching rows as models. Delete: deletes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(Cache.getTableName(mType));
            appendWhere(sql);
            Cache.openDatabase().execSQL(sql.toString(), bindValues(mArgs));
            if (Cache.getContext() != null) {
                Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(mType, null), null);
            }
            return new ArrayList<T>();
        }
        return query(false);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = query(true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        Cursor cursor = rawQuery("SELECT COUNT(*)");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean exists() {
        return count() > 0;
    }

    private <T extends Model> List<T> query(boolean single) {
        Cursor cursor = rawQuery("SELECT *");
        List<T> rows = new ArrayList<T>();
        try {
            @SuppressWarnings("unchecked")
            Constructor<T> constructor = (Constructor<T>) mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                model.loadFromCursor(cursor);
                rows.add(model);
                if (single) {
                    break;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + mType.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private Cursor rawQuery(String select) {
        StringBuilder sql = new StringBuilder(select).append(" FROM ").append(Cache.getTableName(mType));
        appendWhere(sql);
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ").append(mLimit);
        }
        String[] args = new String[mArgs.size()];
        Object[] values = bindValues(mArgs);
        for (int i = 0; i < values.length; i++) {
            args[i] = values[i] == null ? null : String.valueOf(values[i]);
        }
        return Cache.openDatabase().rawQuery(sql.toString(), args);
    }

    private void appendWhere(StringBuilder sql) {
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
    }

    /** Argument values as SQLite binds them: booleans as 1/0, dates as epoch milliseconds. */
    static Object[] bindValues(List<Object> args) {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            Object arg = args.get(i);
            if (arg instanceof Boolean) {
                values[i] = ((Boolean) arg) ? 1 : 0;
            } else if (arg instanceof Date) {
                values[i] = ((Date) arg).getTime();
            } else {
                values[i] = arg;
            }
        }
        return values;
    }
}
