package com.alnora.zhijiao.android.zhijiaoutil;

import android.content.Context;
import android.content.SharedPreferences;

import org.videolan.vlc.MainApplication;

/**
 * The app's key/value cache (SharedPreferences of the application), usable without a Context.
 */
public class SharePCach {

    private static final String PREF_NAME = "zhijiao_cach";

    /** Whether the book being shown is an English one (set when a book opens). */
    public static boolean isEnglishBook = false;

    public static boolean isEnglishBook() {
        return isEnglishBook;
    }

    private static SharedPreferences prefs() {
        // Looked up on every call; the framework returns one instance per name.
        return MainApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Saving null removes the key. */
    public static void saveStringCach(String key, String value) {
        // apply writes to disk in the background, and a load right after already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    /** "" when nothing is saved. */
    public static String loadStringCach(String key) {
        // An empty string that was saved reads the same as nothing saved.
        return prefs().getString(key, "");
    }

    public static void saveBooleanCach(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** false when nothing is saved. */
    public static boolean loadBooleanCach(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void saveLongCach(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** 0 when nothing is saved. */
    public static long loadLongCach(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void removeShareCach(String key) {
        prefs().edit().remove(key).apply();
    }
}
