/*
 * Stores and reads one boolean high-quality setting in the app's default SharedPreferences, under
 * a single fixed key shared by the setter and the getter.
 */
package com.garretor.recording_speech;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySharedPreferences {

    private static String PREF_HIGH_QUALITY = "pref_high_quality";

    public static void setPrefHighQuality(Context context, boolean input) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_HIGH_QUALITY, input);
        // apply() writes to memory at once and saves to disk in the background, so a
        // getPrefHighQuality call right after this already sees the new value.
        editor.apply();
    }

    public static boolean getPrefHighQuality(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false when the key has never been written.
        return (sharedPreferences.getBoolean(PREF_HIGH_QUALITY, false));
    }
}
