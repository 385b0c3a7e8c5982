/*
 * Provides the static helpers that Origin API payload classes share: parsing JSON text, sending
 * commands to native code with or without a JSON payload, reading cached command state as JSON,
 * and logging payload keys that are unknown or malformed. getCachedStateAsJSONObject feeds the
 * native cache read into JSONObjectFromString, so parse failures surface as null.
 */
package com.norvelin.skysafari.scope;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers for the Origin API: JSON parsing, command sending,
 * cached state access and reporting of unexpected payload fields.
 */

public class OriginApiBase {
    private static final String TAG = "OriginApi";

    /**
     * Returns null for null input or for text that is not a JSON object, printing the parse error.
     */
    public static JSONObject JSONObjectFromString(String jsonString) {
        if (jsonString != null) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // sending commands
    public static int sendCommand(int type, JSONObject jsonPayload) {
        // A null payload goes to the native overload that takes no JSON string.
        if (jsonPayload != null)
            return sendCommand(type, jsonPayload.toString());
        return sendCommand(type);
    }

    public static native int sendCommand(int type, String jsonString);

    public static native int sendCommand(int type);

    // cached state functions
    public static JSONObject getCachedStateAsJSONObject(int type) {
        String jsonString = getCachedStateForCommand(type);
        return JSONObjectFromString(jsonString);
    }

    public native static String getCachedStateForCommand(int type);

    /**
     * Logs each key that is neither one of the seven base response fields nor listed in
     * specificFields, and skips BaseResponsePayload itself. Example: keys Type, Ra and Foo with
     * specificFields {Ra} log only Foo.
     */
    public static void reportExtraFields(JSONObject jsonObject, String classDescription, String[] specificFields) {
        if (!classDescription.equals("BaseResponsePayload")) {
            String[] baseFields = new String[]{"ErrorCode", "ErrorMessage", "SequenceID", "Source", "Type", "Command", "Destination"};
            ArrayList<String> baseFieldsArray = new ArrayList<>(Arrays.asList(baseFields));
            ArrayList<String> specificFieldsArray = new ArrayList<>(Arrays.asList(specificFields));
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!baseFieldsArray.contains(key) && !specificFieldsArray.contains(key))
                    Log.d(TAG, classDescription + ".initializeFromJson: " + "unknown field" + " '" + key + "'");
            }
        }
    }

    /**
     * A key that is present but failed to parse logs the exception message. A missing key is
     * logged only when it is required, so a missing optional key stays silent.
     */
    public static void reportFieldException(Exception ex, JSONObject jsonObject, String classDescription, String key, boolean required) {
        if (jsonObject.has(key)) {
            Log.i(TAG, ex.getMessage());
            Log.d(TAG, classDescription + ".initializeFromJson: " + "field" + " '" + key + "' " + "should be of type string");
        } else if (required)
            Log.d(TAG, classDescription + ".initializeFromJson: " + "required field" + " '" + key + "' " + "does not exist in payload");
    }
}
