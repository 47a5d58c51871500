package com.garretor.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session in the app's private preferences. "userinfo" holds the login reply as JSON.
 */
public class SessionManager {

    private static final String PREF_NAME = "session";

    public static String readString(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
