package com.norvelin.skysafari;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Shares this install's account summary (SharedParseUserInfo as JSON) with other installs of the
 * app, so that a newer install can hand the user over. Values are kept in private preferences under
 * a key; the key is the last path segment of the URI, e.g. content://AUTHORITY/summary. A query
 * returns one row with the columns key, value and type.
 */
public class SharedParseUserInfoProvider extends ContentProvider {
    private static final String AUTHORITY_SUFFIX = ".sharedparseuserinfo";
    private static final String PREFS_NAME = "SharedParseUserInfo";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_TYPE = "type";
    private static final String TYPE_SUFFIX = ".type";

    /**
     * The authority of this app's provider.
     */
    public static String getAuthority() {
        return getAuthorityForPackage(SkySafariApp.getInstance().getPackageName());
    }

    /**
     * The authority of the provider in the app with that package name.
     */
    public static String getAuthorityForPackage(String packageName) {
        return packageName + AUTHORITY_SUFFIX;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String keyFor(Uri uri, ContentValues values) {
        String key = (values != null) ? values.getAsString(COLUMN_KEY) : null;
        if (key == null || key.isEmpty()) key = uri.getLastPathSegment();
        return key;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String key = keyFor(uri, null);
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_KEY, COLUMN_VALUE, COLUMN_TYPE});
        if (key != null && prefs().contains(key)) {
            cursor.addRow(new Object[]{key, prefs().getString(key, null), prefs().getString(key + TYPE_SUFFIX, "string")});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + getAuthorityForPackage(getContext().getPackageName());
    }

    /**
     * Stores the value under its key (replacing an earlier one) and returns the key's URI; null when
     * there is no key or value.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String key = keyFor(uri, values);
        String value = (values != null) ? values.getAsString(COLUMN_VALUE) : null;
        if (key == null || key.isEmpty() || value == null) return null;
        String type = values.getAsString(COLUMN_TYPE);
        prefs().edit().putString(key, value).putString(key + TYPE_SUFFIX, type != null ? type : "string").commit();
        Uri result = Uri.withAppendedPath(Uri.parse("content://" + getAuthorityForPackage(getContext().getPackageName())), key);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return insert(uri, values) != null ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = keyFor(uri, null);
        if (key == null || !prefs().contains(key)) return 0;
        prefs().edit().remove(key).remove(key + TYPE_SUFFIX).commit();
        return 1;
    }
}
