/*
 * Shows a confirm dialog before a brewprint is discarded; cancel only closes the dialog and the
 * screen stays.
 */
package com.priveza.acaiacoffee.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.priveza.coffeescale.R;

public class AlertDialogHelper {
    /** Asks before discarding the brew; OK calls back, then finishes the screen. */
    public static void showAlertDeleteBrewprint(final Activity activity, final OnConfirmSelected cb) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string._DiscardBrewingPrint)
                .setMessage(R.string._AreYouSureDeleteThis)
                .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        cb.onConfirm();
                        // finish runs after the callback returns, so the callback can still use
                        // the activity.
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.string_cancel, null)
                .show();
    }
}
