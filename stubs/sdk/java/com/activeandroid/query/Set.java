// Stand-in for ActiveAndroid's Set (not served on Maven Central): written from the app's calls.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** UPDATE table SET set [WHERE where], with the set arguments bound before the where arguments. */
public final class Set {

    private final Class<? extends Model> mType;
    private final String mSet;
    private final List<Object> mArgs = new ArrayList<Object>();
    private String mWhere;

    Set(Class<? extends Model> type, String set, Object[] args) {
        mType = type;
        mSet = set;
        mArgs.addAll(Arrays.asList(args));
    }

    public Set where(String where) {
        mWhere = where;
        return this;
    }

    public Set where(String where, Object... args) {
        mWhere = where;
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        StringBuilder sql = new StringBuilder("UPDATE ").append(Cache.getTableName(mType))
                .append(" SET ").append(mSet);
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        Cache.openDatabase().execSQL(sql.toString(), From.bindValues(mArgs));
    }
}
