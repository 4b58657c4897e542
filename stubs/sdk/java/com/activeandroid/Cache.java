// Stand-in for ActiveAndroid's Cache (not served on Maven Central): written from the app's calls.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application context and the app's SQLite database. Initialised by the library's
 * ContentProvider (content.ContentProvider#onCreate); every Model class of the application package
 * gets its table then, and a Model class not found by the scan gets it on first use.
 */
public final class Cache {

    private static final String DATABASE_NAME = "Application.db";
    private static final int DATABASE_VERSION = 1;

    private static Context sContext;
    private static SQLiteOpenHelper sOpenHelper;
    private static List<Class<? extends Model>> sModels;
    private static final Map<Class<? extends Model>, TableInfo> sTables =
            new LinkedHashMap<Class<? extends Model>, TableInfo>();

    private Cache() {
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Sets the context, opens the database and creates the tables of the application's models.
     * A new application context (a new Robolectric test) reopens the database in its own files.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (sOpenHelper != null) {
            if (sContext == app) {
                return;
            }
            sOpenHelper.close();
            sTables.clear();
        }
        sContext = app;
        sOpenHelper = new SQLiteOpenHelper(app, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        if (sModels == null) {
            sModels = ModelScanner.scan(app);
        }
        SQLiteDatabase db = sOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Class<? extends Model> type : sModels) {
                TableInfo info = new TableInfo(type);
                sTables.put(type, info);
                db.execSQL(info.getCreateSql());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (sOpenHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialised: "
                    + "com.activeandroid.content.ContentProvider has not been created");
        }
        return sOpenHelper.getWritableDatabase();
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTables.put(type, info);
            if (sOpenHelper != null) {
                sOpenHelper.getWritableDatabase().execSQL(info.getCreateSql());
            }
        }
        return info;
    }

    /** Table info by table name, or null for a table that is no known model's. */
    public static synchronized TableInfo getTableInfo(String tableName) {
        for (TableInfo info : sTables.values()) {
            if (info.getTableName().equalsIgnoreCase(tableName)) {
                return info;
            }
        }
        return null;
    }

    public static String getTableName(Class<? extends Model> type) {
        return getTableInfo(type).getTableName();
    }
}
