// Stand-in for ActiveAndroid's ContentProvider (not served on Maven Central): written from the app's calls.
package com.activeandroid.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

/**
 * Serves the model tables to CursorLoaders. Declared in the app's manifest; its onCreate sets up
 * the database (Cache.initialize). URIs are content://AUTHORITY/TABLE[/ID], AUTHORITY being the
 * one the manifest declares (the package name until the provider is attached).
 * <p>
 * A path TABLE/OTHER[/...] whose second segment is another model's table queries
 * "TABLE INNER JOIN OTHER ON TABLE.k = OTHER.k" for each key column k of TABLE (unique, or in a
 * unique group) that OTHER also has: the app's list URIs (ArticleUtils.ARTICLE_URI, SubjectUtils,
 * ResttAggInfoUtils) select and project join-qualified columns over exactly these joins. Further
 * segments (e.g. .../collection) only narrow change notifications.
 * Cursors are registered for change notification on the URI they were queried with.
 */
public class ContentProvider extends android.content.ContentProvider {

    private static String sAuthority;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (info != null && info.authority != null) {
            sAuthority = info.authority.split(";")[0];
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        Cache.initialize(getContext());
        return true;
    }

    /** content://AUTHORITY/TABLE, or .../TABLE/ID when id is not null. */
    public static Uri createUri(Class<? extends Model> type, Long id) {
        String authority = sAuthority != null ? sAuthority : Cache.getContext().getPackageName();
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority)
                .appendPath(Cache.getTableName(type));
        if (id != null) {
            builder.appendPath(id.toString());
        }
        return builder.build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String table = segments.get(0);
        Long id = rowId(segments);
        String tables = table;
        if (id == null && segments.size() > 1) {
            tables = join(table, segments.get(1));
        }
        if (id != null) {
            selection = and(idName(table) + "=" + id, selection);
        }
        Cursor cursor = Cache.openDatabase().query(tables, projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return (rowId(segments) != null ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
                + uri.getAuthority() + "." + segments.get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id = Cache.openDatabase().insert(table, null, values);
        if (id == -1) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        String table = segments.get(0);
        Long id = rowId(segments);
        if (id != null) {
            selection = and(idName(table) + "=" + id, selection);
        }
        int count = Cache.openDatabase().update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        String table = segments.get(0);
        Long id = rowId(segments);
        if (id != null) {
            selection = and(idName(table) + "=" + id, selection);
        }
        int count = Cache.openDatabase().delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static Long rowId(List<String> segments) {
        if (segments.size() == 2 && TextUtils.isDigitsOnly(segments.get(1))) {
            return Long.valueOf(segments.get(1));
        }
        return null;
    }

    private static String and(String first, String second) {
        return TextUtils.isEmpty(second) ? first : first + " AND (" + second + ")";
    }

    private static String idName(String table) {
        TableInfo info = Cache.getTableInfo(table);
        if (info == null) {
            throw new IllegalArgumentException("no model has table " + table);
        }
        return info.getIdName();
    }

    /** table INNER JOIN other ON the key columns of table that other also has. */
    private static String join(String table, String other) {
        TableInfo left = Cache.getTableInfo(table);
        TableInfo right = Cache.getTableInfo(other);
        if (left == null || right == null) {
            return table;
        }
        StringBuilder on = new StringBuilder();
        for (String key : left.getKeyColumns()) {
            if (right.hasColumn(key)) {
                on.append(on.length() == 0 ? "" : " AND ")
                        .append(table).append('.').append(key).append('=')
                        .append(other).append('.').append(key);
            }
        }
        if (on.length() == 0) {
            return table;
        }
        return table + " INNER JOIN " + other + " ON " + on;
    }
}
