/*
 * Checks Android runtime permission state, both before a request from the context and afterwards
 * from the grant results. It also detects permissions that are denied and will no longer show a
 * rationale.
 */
package com.priveza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
    /**
     * Returns true for an empty array, since nothing is left ungranted.
     */
    public static boolean allPermissionsGranted(Context context, String[] permissions) {

        for (String permission: permissions) {
            if(ContextCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * An empty result array counts as not granted; Android delivers one when the request dialog is
     * interrupted.
     */
    public static boolean allPermissionsGranted(int[] grantResults) {
        if (grantResults.length > 0) {
            for (int result: grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) return false;
            }
            return true;
        }
        return false;
    }

    public static boolean somePermissionForeverDenied(
            Activity activity, String[] permissions) {
        boolean somePermissionForeverDenied = false;
        for (String permission: permissions) {
            // Checks every permission with no early exit and returns true if any one of them is
            // forever denied.
            somePermissionForeverDenied |=
                    PermissionUtil.isPermissionForeverDenied(activity, permission);
        }
        return somePermissionForeverDenied;
    }

    public static boolean isPermissionForeverDenied(Activity activity, String permission) {
        // Denied with no rationale to show; this also holds for a permission never yet requested,
        // since Android shows no rationale before the first request.
        return (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                && (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED));
    }


}
