/*
 * Reads and writes app settings held in SharedPreferences, reopening the preferences by name on
 * every call. Each getter supplies its own default for a missing key. Setters differ in how they
 * write: commit() blocks until the value is on disk, while apply() updates memory at once and
 * writes to disk in the background.
 */
package com.lorrilio.gates.software.retouchnow.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.utils.LLog;

/**
 * All settings live in one preferences file opened with MODE_PRIVATE. The key strings are
 * what is persisted, so changing a key's value orphans what is already saved.
 */
public class Prefs {
    private static final String LOG_TAG = Prefs.class.getSimpleName();
    private static final String VIBRATO_KEY = "vibrato_key";
    private static final String SOUND_KEY = "sound_key";
    private static final String PREF_NAME = "app_prefs_config";
    private static final String FIRST_LAUNCH_KEY = "isFirstLaunch";
    private static final String CREDITS_NAME = "launch_val";
    private static final String RATED_MARKET = "is_rated_market";
    private static final String ENTANCE_COUNT = "entrance_count";

    /**
     * Vibration defaults to off when nothing is saved.
     */
    public static boolean isVibro(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(VIBRATO_KEY, false);
    }

    public static boolean isSoundEnable(Context context) {
        // Sound defaults to on when nothing is saved.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(SOUND_KEY, true);
    }

    public static void setVibro(boolean isActive, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(VIBRATO_KEY, isActive);
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    public static void setSoundEnable(boolean isActive, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SOUND_KEY, isActive);
        editor.commit();
    }

    public static boolean isFirstLaunch(Context context) {
        // Returns true until setFirstLaunchSeen stores false.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_LAUNCH_KEY, true);
    }

    public static void setFirstLaunchSeen(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(FIRST_LAUNCH_KEY, false);
        // apply() makes the new value visible to later reads in this process at once, even before
        // it reaches disk.
        editor.apply();
    }

    public static Config getConfig(Context context) {
        // -1 marks "no config": a missing key and a stored -1 both give -1 here.
        int credits = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(CREDITS_NAME, -1);
        LLog.d(LOG_TAG, "getConfig credits: " + credits);

        // A Config whose credit is -1 therefore reads back as null, just like no config at all.
        if (credits == -1) {
            return null;
        }

        return new Config(credits);
    }

    public static void setCredits(Context context, Config config) {
        LLog.d(LOG_TAG, "setCredits: credits: " + (config == null ? -1 : config.getCredit()));
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        // A null config is stored as -1, so a later getConfig returns null; for example,
        // setCredits(ctx, null) then getConfig(ctx) gives null.
        editor.putInt(CREDITS_NAME, config != null ? config.getCredit() : -1);
        editor.apply();
    }


    public static boolean isRatedOnMarket(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(RATED_MARKET, false);
    }

    public static void setRatedOnMarket(boolean isRated, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(RATED_MARKET, isRated);
        editor.commit();
    }

    public static int getEntranceCount(Context context) {
        // A count of 0 is returned when nothing has been saved.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(ENTANCE_COUNT, 0);
    }

    public static void setEntanceCountt(int value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        // Stores the value as given, so the caller does its own counting, for example
        // getEntranceCount(ctx) + 1.
        editor.putInt(ENTANCE_COUNT, value);
        editor.commit();
    }

}
