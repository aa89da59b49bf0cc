/*
 * Builds alert dialogs that explain a missing permission or a switched-off service, each with a
 * cancel button and a settings button that starts a system settings screen. The public methods
 * only choose the text and the intent. Everything goes through show, which creates the intent
 * first but starts it only when the settings button is clicked.
 */
package com.priveza.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.priveza.coffeescale.R;

/** Dialogs that explain a missing permission or a switched-off service and lead to the system setting. */
public class DialogHelper {

    /**
     * Only BLUETOOTH opens the Bluetooth settings. Any other value, GPS included, opens the
     * location-source settings.
     */
    public enum Action { BLUETOOTH, GPS }

    public static void showGoSettingDialog(Action action, Activity activity, String title, String message) {
        show(activity, title, message, new Intent(action == Action.BLUETOOTH
                ? Settings.ACTION_BLUETOOTH_SETTINGS : Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void showRequestBluetoothPermissionDialog(Activity activity) {
        showAppSettings(activity, R.string.core_permission_bluetooth);
    }

    public static void showRequestCameraPermissionDialog(Activity activity) {
        showAppSettings(activity, R.string.core_permission_camera);
    }

    public static void showRequestStoragePermissionDialog(Activity activity) {
        showAppSettings(activity, R.string.core_permission_storage);
    }

    /**
     * The title is always core_permission_title and only the message varies. The intent opens this
     * app's own details page, because the "package" URI is built from the activity's package name.
     */
    private static void showAppSettings(Activity activity, int messageId) {
        show(activity, activity.getString(R.string.core_permission_title), activity.getString(messageId),
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * The intent is started from the activity that was passed in. The cancel button has a null
     * listener, so it only dismisses the dialog.
     */
    private static void show(final Activity activity, String title, String message, final Intent intent) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.core_go_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
