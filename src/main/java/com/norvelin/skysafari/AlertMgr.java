package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list of pending alarm warnings. Each alert is stored in the default shared preferences
 * as one entry of a JSON array, holding the Julian date of the event, the warning amount before
 * it and the message shown when it fires.
 */
public class AlertMgr {
    private static final String TAG = "AlertMgr";

    static final String ALERTS_KEY = "Alerts";
    static final String ALERT_JD = "jd";
    static final String ALERT_WARNING_AMT = "warningAmt";
    static final String ALERT_MESSAGE = "message";

    /**
     * Removes every stored alert whose Julian date, warning amount and message all equal the given
     * ones. Called when the alert's alarm has fired, so it is no longer pending. Does nothing when
     * there is no application context or nothing matches.
     */
    public static void deleteAlert(double jd, double warningAmt, String message) {
        Context context = SkySafariApp.getInstance();
        if (context == null)
            return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String stored = prefs.getString(ALERTS_KEY, null);
        if (stored == null)
            return;

        try {
            JSONArray alerts = new JSONArray(stored);
            JSONArray kept = new JSONArray();
            boolean removed = false;
            for (int i = 0; i < alerts.length(); i++) {
                JSONObject alert = alerts.optJSONObject(i);
                if (alert != null
                        && alert.optDouble(ALERT_JD, Double.NaN) == jd
                        && alert.optDouble(ALERT_WARNING_AMT, Double.NaN) == warningAmt
                        && equalMessages(alert.optString(ALERT_MESSAGE, null), message)) {
                    removed = true;
                } else {
                    kept.put(alerts.get(i));
                }
            }
            if (removed)
                prefs.edit().putString(ALERTS_KEY, kept.toString()).apply();
        } catch (JSONException e) {
            Log.w(TAG, "Stored alerts unreadable: " + e);
        }
    }

    private static boolean equalMessages(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }
}
