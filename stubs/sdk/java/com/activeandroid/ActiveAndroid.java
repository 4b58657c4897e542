// Stand-in for ActiveAndroid's ActiveAndroid facade (not served on Maven Central): written from the app's calls.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/** Direct access to the app's database (set up by Cache) and its transactions. */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static SQLiteDatabase getDatabase() {
        return Cache.openDatabase();
    }

    public static void execSQL(String sql) {
        Cache.openDatabase().execSQL(sql);
    }

    public static void execSQL(String sql, Object[] bindArgs) {
        Cache.openDatabase().execSQL(sql, bindArgs);
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
