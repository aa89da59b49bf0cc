package com.priveza.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.SettingPreference;

/** Static access to the account and setting stores that AccountPreference and SettingPreference keep. */
public class GlobalSettings {
    private static final String UNIT = "unit";
    private static final String LOCK_DB = "lock_db";

    private static SharedPreferences settings(Context context) {
        return context.getApplicationContext().getSharedPreferences(SettingPreference.PREF_NAME, 0);
    }

    public static boolean check_if_logged_in(Context context) {
        AccountPreference account = new AccountPreference(context);
        return !account.getLoginType().equals("") || !account.getToken().equals("");
    }

    public static String getAccountId(Context context) {
        return new AccountPreference(context).getUserId();
    }

    /** first: the user id, second: the user token; both "" when logged out. */
    public static Pair<String, String> getAccount(Context context) {
        AccountPreference account = new AccountPreference(context);
        return new Pair<String, String>(account.getUserId(), account.getToken());
    }

    public static String getAccountIcon(Context context) {
        return new AccountPreference(context).get(AccountPreference.ICON);
    }

    public static String getAccountName(Context context) {
        return new AccountPreference(context).getName();
    }

    /** 0 = g, 1 = oz. */
    public static int getUnitInt(Context context) {
        return settings(context).getInt(UNIT, 0);
    }

    public static void setCurrentUnit(Context context, int unit) {
        settings(context).edit().putInt(UNIT, unit).commit();
    }

    /** "C" or "F", the same value as SettingPreference.getTemperature(). */
    public static String getCurrentTempUnit(Context context) {
        return new SettingPreference(context).getTemperature();
    }

    /** While the lock is held, the data sync leaves the local records alone. */
    public static void lock_db(Context context) {
        settings(context).edit().putBoolean(LOCK_DB, true).commit();
    }

    public static void release_lock_db(Context context) {
        settings(context).edit().putBoolean(LOCK_DB, false).commit();
    }

    public static boolean check_if_db_locked(Context context) {
        return settings(context).getBoolean(LOCK_DB, false);
    }
}
