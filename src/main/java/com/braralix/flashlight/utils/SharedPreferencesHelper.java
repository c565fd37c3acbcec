package com.braralix.flashlight.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps string states in the app's preferences; a state is on when it is kept as "true".
 */
public class SharedPreferencesHelper {

    private final SharedPreferences preferences;

    public SharedPreferencesHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setState(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean hasState(String key) {
        return "true".equals(preferences.getString(key, null));
    }
}
