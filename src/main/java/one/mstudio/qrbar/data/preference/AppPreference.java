/*
 * Wraps the private "qrbar_pref" file with boolean and integer getters and setters. getInstance
 * builds a new wrapper on each call, so wrappers share only the file, and writes use apply(),
 * which updates memory at once and saves in the background.
 */
package one.mstudio.qrbar.data.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The scanner's own settings (flash, focus, camera id), kept in SharedPreferences.
 */
public class AppPreference {

    private static final String PREF_NAME = "qrbar_pref";
    private SharedPreferences sharedPreferences;

    private AppPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreference getInstance(Context context) {
        // The application context keeps a wrapper from holding on to an activity.
        return new AppPreference(context.getApplicationContext());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * -1 when the key has no value.
     */
    public int getInteger(String key) {
        // A stored -1 reads the same as an absent key.
        return sharedPreferences.getInt(key, -1);
    }

    public void setInteger(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }
}
