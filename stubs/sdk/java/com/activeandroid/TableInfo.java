// Stand-in for ActiveAndroid's table metadata (not served on Maven Central): written from the app's calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table of one Model class, read from its annotations: @Table gives the table and id column
 * (without @Table the table is named after the class), each @Column field gives a column.
 * Field types: String, int, long, boolean, float, double (primitive or boxed), byte[] and Date
 * (stored as epoch milliseconds).
 */
public final class TableInfo {

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final String mIdName;
    private final List<Field> mFields = new ArrayList<Field>();
    private final List<String> mColumns = new ArrayList<String>();

    TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        if (table != null) {
            mTableName = table.name();
            mIdName = table.id();
        } else {
            mTableName = type.getSimpleName();
            mIdName = "Id";
        }
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                mFields.add(field);
                mColumns.add(column.name().length() > 0 ? column.name() : field.getName());
            }
        }
    }

    public Class<? extends Model> getType() {
        return mType;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getIdName() {
        return mIdName;
    }

    public boolean hasColumn(String name) {
        if (mIdName.equalsIgnoreCase(name)) {
            return true;
        }
        for (String column : mColumns) {
            if (column.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** Columns that are unique alone or belong to a unique group, in declaration order. */
    public List<String> getKeyColumns() {
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < mFields.size(); i++) {
            Column column = mFields.get(i).getAnnotation(Column.class);
            if (column.unique() || column.uniqueGroups().length > 0) {
                keys.add(mColumns.get(i));
            }
        }
        return keys;
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(mIdName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        Map<String, Column.ConflictAction> groupActions = new LinkedHashMap<String, Column.ConflictAction>();
        for (int i = 0; i < mFields.size(); i++) {
            Field field = mFields.get(i);
            Column column = field.getAnnotation(Column.class);
            String name = mColumns.get(i);
            sql.append(", ").append(name).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            String[] groupNames = column.uniqueGroups();
            Column.ConflictAction[] actions = column.onUniqueConflicts();
            for (int g = 0; g < groupNames.length; g++) {
                List<String> members = groups.get(groupNames[g]);
                if (members == null) {
                    members = new ArrayList<String>();
                    groups.put(groupNames[g], members);
                }
                members.add(name);
                if (g < actions.length) {
                    groupActions.put(groupNames[g], actions[g]);
                }
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            Column.ConflictAction action = groupActions.get(group.getKey());
            sql.append(", UNIQUE (").append(android.text.TextUtils.join(", ", group.getValue()))
                    .append(") ON CONFLICT ")
                    .append((action != null ? action : Column.ConflictAction.ABORT).name());
        }
        return sql.append(')').toString();
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                String name = mColumns.get(i);
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else {
                    throw new IllegalArgumentException("Unsupported column type " + field.getType()
                            + " of " + mType.getName() + "." + field.getName());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    void load(Model model, Cursor cursor) {
        try {
            for (int i = 0; i < mFields.size(); i++) {
                int index = cursor.getColumnIndex(mColumns.get(i));
                if (index < 0) {
                    continue;
                }
                Field field = mFields.get(i);
                field.set(model, read(field.getType(), cursor, index));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object read(Class<?> type, Cursor cursor, int index) {
        boolean isNull = cursor.isNull(index);
        if (type == String.class) {
            return isNull ? null : cursor.getString(index);
        } else if (type == byte[].class) {
            return isNull ? null : cursor.getBlob(index);
        } else if (type == Date.class) {
            return isNull ? null : new Date(cursor.getLong(index));
        } else if (type == int.class || type == Integer.class) {
            return isNull ? (type.isPrimitive() ? Integer.valueOf(0) : null) : Integer.valueOf(cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            return isNull ? (type.isPrimitive() ? Long.valueOf(0) : null) : Long.valueOf(cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            return isNull ? (type.isPrimitive() ? Boolean.FALSE : null) : Boolean.valueOf(cursor.getLong(index) != 0);
        } else if (type == float.class || type == Float.class) {
            return isNull ? (type.isPrimitive() ? Float.valueOf(0) : null) : Float.valueOf(cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            return isNull ? (type.isPrimitive() ? Double.valueOf(0) : null) : Double.valueOf(cursor.getDouble(index));
        }
        throw new IllegalArgumentException("Unsupported column type " + type);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("Unsupported column type " + type);
    }
}
