/*
 * Wraps one SharedPreferences file with typed getters and setters. Each getInstance call builds a
 * new wrapper, either around the application's default file or around a private file with the
 * given name. A wrapper holds nothing but that file. Writes go through apply(), which changes the
 * in-memory values at once and saves to disk in the background, so a read right after a put
 * already sees the new value.
 */
package cn.lorlemex.watch.helper;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lorlemex.watch.AppApplication;

/**
 * Typed reads and writes over one SharedPreferences file: the app's default file, or a named one
 * such as "config" or a per-user file.
 */
public class PreferenceManager {

    private SharedPreferences mSharedPreferences;

    private PreferenceManager(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * The application's default preferences.
     */
    public static PreferenceManager getInstance() {
        return new PreferenceManager(android.preference.PreferenceManager
                .getDefaultSharedPreferences(AppApplication.getInstance()));
    }

    public static PreferenceManager getInstance(Context context, String fileName) {
        // MODE_PRIVATE makes the file readable only by this app, and the same name always opens
        // the same file.
        return new PreferenceManager(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public String getSharedString(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    public void putSharedString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getSharedBoolean(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public void putSharedBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public long getSharedLong(String key, long defValue) {
        return mSharedPreferences.getLong(key, defValue);
    }

    public void putSharedLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * All given keys go in one edit and one apply; with no keys the edit is empty.
     */
    public void removeShare(String... keys) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Removes every key of this file.
     */
    public void clear() {
        mSharedPreferences.edit().clear().apply();
    }
}
