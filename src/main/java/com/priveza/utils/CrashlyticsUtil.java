/*
 * Copies the signed-in account from AccountPreference into Firebase Crashlytics, setting the user
 * id, the name, and an id key chosen by login type, so crash reports identify the user.
 * clearCrashlytics blanks the same keys for the sign-out path.
 */
package com.priveza.utils;

import android.content.Context;

import com.priveza.coffeescale.object.AccountPreference;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsUtil {

    public static void setCrashlytics(Context context){
        AccountPreference accountPreference = new AccountPreference(context);
        FirebaseCrashlytics.getInstance().setUserId(accountPreference.getUserId());
        FirebaseCrashlytics.getInstance().setCustomKey("Name", accountPreference.getName());
        // Only "email", "facebook" and "twitter" set an id key; any other type sets none. A null
        // login type makes the string switch throw NullPointerException.
        switch (accountPreference.getLoginType()) {
            case "email":
                FirebaseCrashlytics.getInstance().setCustomKey("Email", accountPreference.getId());
                break;
            case "facebook":
                FirebaseCrashlytics.getInstance().setCustomKey("Facebook Id", accountPreference.getId());
                break;
            case "twitter":
                FirebaseCrashlytics.getInstance().setCustomKey("Twitter Id", accountPreference.getId());
                break;
        }
    }

    public static void clearCrashlytics(){
        // All three id keys are blanked because any one of them may have been set by an earlier
        // login.
        FirebaseCrashlytics.getInstance().setUserId("");
        FirebaseCrashlytics.getInstance().setCustomKey("Name", "");
        FirebaseCrashlytics.getInstance().setCustomKey("Email", "");
        FirebaseCrashlytics.getInstance().setCustomKey("Facebook Id", "");
        FirebaseCrashlytics.getInstance().setCustomKey("Twitter Id", "");
    }

}
