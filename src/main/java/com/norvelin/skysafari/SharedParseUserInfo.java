/*
 * Holds a user's email, verified and premium flags, and a map of counts by key, serialized with
 * Gson to JSON and exchanged with other apps through a content provider under the path "summary".
 * saveToSharedPreferences inserts this object's JSON under this app's own provider authority.
 * loadFromSharedPreferences queries another package's provider and parses the "value" column of
 * the first row. importFromV7 checks three package names in order and returns the first result
 * with a non-empty email, else the first non-null result, else null.
 */
package com.norvelin.skysafari;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SharedParseUserInfo {
    private String parseUserEmail;
    private boolean parseUserIsVerified;
    private boolean parseUserHasPremium;

    /**
     * Null until an item is added or a map is set; Gson leaves null fields out by default, so an
     * absent map comes back as null.
     */
    private Map<String, Integer> parseUserDataSummary;

    private static final String TAG = "SharedParseUserInfo";

    // Method to convert object to JSON string
    public String toJson() {
        Gson gson = new Gson();
        // Gson serializes the instance fields by reflection; static fields such as TAG are
        // excluded by default.
        return gson.toJson(this);
    }

    // Static method to create object from JSON string
    public static SharedParseUserInfo fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, SharedParseUserInfo.class);
    }

    // Method to add an item to the parse user data summary
    public void addParseUserDataItem(String key, int value) {
        // The map is created on first use, and a repeated key overwrites the earlier count.
        if (parseUserDataSummary == null) {
            parseUserDataSummary = new HashMap<>();
        }
        parseUserDataSummary.put(key, value);
    }

    // Getters and Setters
    public Map<String, Integer> getParseUserDataSummary() {
        return parseUserDataSummary;
    }

    public String getParseUserEmail() {
        return parseUserEmail;
    }

    public boolean isParseUserHasPremium() {
        return parseUserHasPremium;
    }

    public boolean isParseUserIsVerified() {
        return parseUserIsVerified;
    }

    public void setParseUserDataSummary(Map<String, Integer> parseUserDataSummary) {
        this.parseUserDataSummary = parseUserDataSummary;
    }

    public void setParseUserEmail(String parseUserEmail) {
        this.parseUserEmail = parseUserEmail;
    }

    public void setParseUserHasPremium(boolean parseUserHasPremium) {
        this.parseUserHasPremium = parseUserHasPremium;
    }

    public void setParseUserIsVerified(boolean parseUserIsVerified) {
        this.parseUserIsVerified = parseUserIsVerified;
    }

    // Static method to check if a provider is installed
    public static boolean isProviderInstalled(Context context, String packageName) {
        // getPackageInfo throws when the package is not installed; any exception here is taken to
        // mean not installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Static method to load SharedParseUserInfo from the given package's content provider
    public static SharedParseUserInfo loadFromSharedPreferences(Context context, String packageName) {
        try {
            String authority = SharedParseUserInfoProvider.getAuthorityForPackage(packageName);
            Uri uri = Uri.withAppendedPath(Uri.parse("content://" + authority), "summary");

            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            // Only the first row is read. A missing "value" column, or a null or empty value,
            // gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int valueColumnIndex = cursor.getColumnIndex("value");
                if (valueColumnIndex >= 0) {
                    String json = cursor.getString(valueColumnIndex);
                    cursor.close();
                    if (json != null && !json.isEmpty()) {
                        return fromJson(json);
                    }
                } else {
                    cursor.close();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure, such as a provider that refuses the query, is logged and gives null.
            Log.e(TAG, "Error loading SharedParseUserInfo from preferences", e);
        }
        return null;
    }

    // Static method to import from SkySafari 7 (iterates through providers)
    public static SharedParseUserInfo importFromV7(Context context) {
        String[] providerPackages = {
                "com.norvelin.skysafari7pro",
                "com.norvelin.skysafari7plus",
                "com.norvelin.skysafari7"
        };

        SharedParseUserInfo bestResult = null;

        // Order matters: pro, then plus, then the base package. A result without an email is kept
        // only if nothing earlier was found.
        for (String packageName : providerPackages) {
            if (isProviderInstalled(context, packageName)) {
                SharedParseUserInfo result = loadFromSharedPreferences(context, packageName);
                if (result != null) {
                    if (bestResult == null) {
                        bestResult = result;
                    }
                    if (result.getParseUserEmail() != null && !result.getParseUserEmail().isEmpty()) {
                        bestResult = result;
                        break; // Prefer a result with a non-empty email
                    }
                }
            }
        }
        return bestResult;
    }

    // Method to save this object to the SharedParseUserInfoProvider
    public boolean saveToSharedPreferences(android.content.Context context) {
        try {
            String authority = SharedParseUserInfoProvider.getAuthority();
            String pathSegment = "summary";
            Uri baseUri = Uri.withAppendedPath(Uri.parse("content://" + authority), pathSegment);

            ContentValues values = new ContentValues();
            values.put("key", "summary");
            // The whole object, serialized as JSON, is stored under key "summary" as a string
            // value.
            values.put("value", toJson());
            values.put("type", "string");

            // A non-null returned URI counts as success; exceptions are logged and give false.
            Uri resultUri = context.getContentResolver().insert(baseUri, values);
            return resultUri != null;
        } catch (Exception e) {
            Log.e(TAG, "Error saving SharedParseUserInfo to preferences", e);
        }
        return false;
    }
}
