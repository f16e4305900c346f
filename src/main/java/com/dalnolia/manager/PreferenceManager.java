/*
 * Wraps one private SharedPreferences file with static getters and setters; every write uses
 * apply, which returns at once and saves in the background. Getters fall back to defaults when a
 * key is missing: empty text, 0 or false.
 */
package com.dalnolia.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's kept settings: each table's update status, the version check, the play modes and the
 * sort order. The licence state is read here and granted by nothing in the app.
 */
public class PreferenceManager {
    private static final String PREFERENCES = "settings";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getUpdateStatus(Context context, String key) {
        // Any key may be passed; an unset key reads as empty.
        return preferences(context).getString(key, "");
    }

    public static void savePreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Empty until saveVersion stored this version code.
     */
    public static String getVersion(Context context, String versionCode) {
        // saveVersion stores the code as its own value, so saveVersion("12") puts "12" under
        // version_12, and a non-empty result means that version was saved.
        return preferences(context).getString("version_" + versionCode, "");
    }

    public static void saveVersion(Context context, String versionCode) {
        preferences(context).edit().putString("version_" + versionCode, versionCode).apply();
    }

    public static void savePlaylistId(Context context, String playlistId) {
        preferences(context).edit().putString("playlist_id", playlistId).apply();
    }

    public static boolean getLicenseState(Context context) {
        return preferences(context).getBoolean("license_state", false);
    }

    /**
     * 0 for the repeat modes, 1 for shuffle.
     */
    public static int getPlayMode(Context context) {
        // MusicPlayer treats any value other than 1 as 0.
        return preferences(context).getInt("play_mode", 0);
    }

    public static void savePlayMode(Context context, int mode) {
        preferences(context).edit().putInt("play_mode", mode).apply();
    }

    /**
     * 1 repeats the current song.
     */
    public static int getRepeatMode(Context context) {
        return preferences(context).getInt("repeat_mode", 0);
    }

    public static void saveRepeatMode(Context context, int repeat) {
        preferences(context).edit().putInt("repeat_mode", repeat).apply();
    }

    /**
     * True sorts by id descending, false ascending.
     */
    public static Boolean getSortOrder(Context context) {
        // Boxed for callers but never null, since the default is false.
        return preferences(context).getBoolean("sort_order", false);
    }

    public static void setSortOrder(Context context, Boolean order) {
        // order must not be null: putBoolean takes a primitive, so a null Boolean throws on
        // unboxing.
        preferences(context).edit().putBoolean("sort_order", order).apply();
    }
}
