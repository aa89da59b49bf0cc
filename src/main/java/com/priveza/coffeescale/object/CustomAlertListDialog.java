/*
 * Shows a single-choice list dialog whose pick is written into a given TextView and, in the
 * auto-off-time and capacity modes, posted on the default EventBus as a scale command carrying the
 * picked index. Calls must run in order: init creates the builder, setDefaultOption adds the items
 * and their click handler, and show builds and displays the dialog. Calling either later method
 * before init fails on the null builder.
 */
package com.priveza.coffeescale.object;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;

import de.greenrobot.event.EventBus;

public class CustomAlertListDialog {
    /**
     * Values for the dialogState constructor argument; only AUTOOFFTIME and CAPACITY send a
     * command, while TEMPERATURE and UNIT just set the text.
     */
    public static final int AUTOOFFTIME = 1;
    public static final int CAPACITY = 2;
    public static final int TEMPERATURE = 0;
    public static final int UNIT = 3;
    private AlertDialog.Builder builder;
    private Context ctx;
    private TextView textview;
    private String[] array;
    private String title;
    private int state;

    public CustomAlertListDialog(Context context, String[] items, String dialogTitle, TextView targetView, int dialogState) {
        this.ctx = context;
        this.array = items;
        this.title = dialogTitle;
        this.textview = targetView;
        this.state = dialogState;
    }

    public void init() {
        this.builder = new AlertDialog.Builder(this.ctx);
        this.builder.setTitle(this.title);
    }

    /**
     * number is the position shown as already checked; the Android builder treats -1 as no checked
     * item.
     */
    public void setDefaultOption(int number) {
        this.builder.setSingleChoiceItems(this.array, number, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                textview.setText(array[which]);
                switch (state) {
                    // The temperature and unit states only update the text.
                    case TEMPERATURE:
                        break;
                    case AUTOOFFTIME:
                        // The scale gets the item's position, not its text: picking the third
                        // entry sends 2.
                        EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SET_AUTOOFF.ordinal(), which));
                        break;
                    case CAPACITY:
                        EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SET_CAPACITY.ordinal(), which));
                        break;
                    case UNIT:
                        break;
                }
                // Each pick closes the dialog at once.
                dialog.dismiss();
            }
        });
    }

    public void show() {
        this.builder.create().show();
    }
}
