/*
 * Checks whether the Facebook app is installed and logs this app's signing key hashes.
 */
package com.priveza.coffeescale.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class SocialNetworkUtils {
    private static final String TAG = "SocialNetworkUtils";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static boolean isFacebookInstalled(Context context) {
        try {
            // Only the lookup matters: a missing package throws NameNotFoundException, which is
            // mapped to false.
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Logs the key hash (Base64 of the signature's SHA-1) that Facebook's app settings ask for. */
    public static void printHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) return;
            for (Signature signature : info.signatures) {
                // "SHA" names SHA-1; one line is logged for each signing certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                ApplicationUtils.logcat(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // Any failure is logged rather than thrown; a null message is logged as the text
            // "null" through String.valueOf.
            ApplicationUtils.logError(TAG, e.getMessage());
        }
    }
}
