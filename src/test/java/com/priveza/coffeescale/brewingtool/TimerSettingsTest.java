/*
 * Exercises editing timer steps, checking both the list on screen and what is stored. The open
 * helper taps the first row of SelectTimers, checks that the intent it starts targets V60, and
 * builds TimerSettings from that intent. The stored helper reads the first row of the methods
 * table in priveza_timer_db and parses its JSON timer string into the steps under the given key.
 * The idle helper drains the main looper after actions whose list refresh is posted.
 */
package com.priveza.coffeescale.brewingtool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.settings.SelectTimers;
import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.TimerElement;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimerSettingsTest {

    /**
     * Opens and closes its own database helper on each call. It reads only the first row, so a row
     * must already exist or get(0) throws.
     */
    private static List<TimerElement> stored(String key) {
        Context c = RuntimeEnvironment.getApplication();
        DaoMaster.DevOpenHelper h = new DaoMaster.DevOpenHelper(c, "priveza_timer_db", null);
        String json = new DaoMaster(h.getWritableDatabase()).newSession().getMethodsDao().queryBuilder().list().get(0).getTimer();
        h.close();
        return new JsonHandler().getTimerList(json, key);
    }

    private static TimerSettings open() {
        SelectTimers select = Robolectric.setupActivity(SelectTimers.class);
        shadowOf(select.getListView()).performItemClick(0);
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals("V60", next.getStringExtra(TimerSettings.TARGET));
        return Robolectric.buildActivity(TimerSettings.class, next).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A step's time is changed with the picker and stored in seconds. */
    @Test
    public void stepTimeIsChanged() {
        TimerSettings a = open();
        ListView list = a.findViewById(R.id.timer_setting_listview);
        shadowOf(list).performItemClick(1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's hour and minute fields are stored as minutes and seconds: 2 × 60 + 15 =
        // 135, shown as 02:15.
        picker.updateTime(2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("135", stored("V60").get(1).time);
        assertEquals("02:15", ((TextView) list.getChildAt(1).findViewById(R.id.item_time)).getText().toString());
    }

    /** A target with no stored timers opens empty and a step is added in edit mode. */
    @Test
    public void targetWithoutTimersAddsAStep() {
        // Without a TARGET extra, no timers are loaded. In edit mode, a tap on position 0 adds a
        // step, and the list then has two rows.
        TimerSettings a = Robolectric.setupActivity(TimerSettings.class);
        ListView list = a.findViewById(R.id.timer_setting_listview);
        shadowOf(a).clickMenuItem(R.id.menu_timer_setting_action_edit);
        shadowOf(list).performItemClick(0);
        assertEquals(2, list.getCount());
    }

    /** In edit mode steps are renamed, added and swiped away; the footer then restores the default. */
    @Test
    public void stepsAreEditedAndRestored() {
        TimerSettings a = open();
        ListView list = a.findViewById(R.id.timer_setting_listview);
        // Edit mode changes what a row tap does. It opens a rename dialog instead of the time
        // picker.
        shadowOf(a).clickMenuItem(R.id.menu_timer_setting_action_edit);
        idle();
        shadowOf(list).performItemClick(0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_rename_device_edittext)).setText("Wet");
        rename.findViewById(R.id.dialog_rename_device_btn_ok).performClick();
        idle();
        assertEquals("Wet", stored("V60").get(0).title);
        assertEquals("Wet", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());

        // In edit mode, a tap on position 4 adds a step right away, with no dialog. The stored
        // list grows to five.
        shadowOf(list).performItemClick(4);
        assertEquals(5, stored("V60").size());
        idle();

        // Imitates a right-to-left swipe across the third row. Touch-down is 10 px from the right
        // edge and touch-up is at x 10 after 100 ms, at the row's vertical middle.
        View row = list.getChildAt(2);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<TimerElement> left = stored("V60");
        assertEquals(4, left.size());
        assertEquals("Drawdown", left.get(2).title);

        // After leaving edit mode, position 4 is the restore footer. Confirming it replaces the
        // edited steps with the defaults, which also undoes the rename to Wet.
        shadowOf(a).clickMenuItem(R.id.menu_timer_setting_action_done);
        idle();
        shadowOf(list).performItemClick(4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Bloom", stored("V60").get(0).title);
        assertEquals("2nd Pour", stored("V60").get(2).title);
    }
}
