// Stand-in for Logger (com.orhanobut.logger): only the members this app calls, written to android.util.Log.
package com.orhanobut.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
    private static final String TAG = "PRETTY_LOGGER";

    private Logger() {
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** Logs the JSON indented; text that is not JSON is logged as an error. */
    public static void json(String json) {
        if (json == null || json.trim().isEmpty()) {
            Log.d(TAG, "Empty/Null json content");
            return;
        }
        try {
            String text = json.trim();
            Log.d(TAG, text.startsWith("[") ? new JSONArray(text).toString(2) : new JSONObject(text).toString(2));
        } catch (JSONException e) {
            Log.e(TAG, "Invalid Json: " + json);
        }
    }
}
