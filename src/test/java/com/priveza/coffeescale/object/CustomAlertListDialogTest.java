/*
 * Drives CustomAlertListDialog through a Robolectric item click and checks the effect on a
 * PrivezaScaleService connected by an AUTO_CONNECT command on the EventBus. The test registers
 * itself on the bus, so onEvent collects each ScaleSettingUpdateEvent into a map keyed by event
 * type. An AutoGetSettingTask poll then reports the scale's settings back through those events.
 * Order matters: the service is initialized and connected before any pick, and the map is cleared
 * just before the poll so that only the poll's reports are checked.
 */
package com.priveza.coffeescale.object;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import co.priveza.communications.AutoGetSettingTask;
import co.priveza.communications.scaleService.PrivezaScaleService;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEvent;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEventType.connection_command;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEvent;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEventType.event_type;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertListDialogTest {
    /**
     * Holds the last value for each setting type; a later event of the same type overwrites the
     * earlier one.
     */
    private final Map<Integer, Float> reported = new HashMap<>();
    private final PrivezaScaleService scale = new PrivezaScaleService();

    /**
     * EventBus calls this for every ScaleSettingUpdateEvent posted while the test is registered.
     */
    public void onEvent(ScaleSettingUpdateEvent e) {
        reported.put(e.get_type(), e.get_val());
    }

    @After
    public void tearDown() {
        // The default bus is a process-wide singleton, so unregistering here keeps later tests
        // from delivering to this instance.
        scale.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a four-item dialog for the setting chosen by state, shows it and clicks the item at
     * the given index. It then idles the main looper so work posted by the click runs before the
     * caller asserts.
     */
    private void pick(Activity activity, TextView target, int state, int item) {
        CustomAlertListDialog dialog = new CustomAlertListDialog(activity,
                new String[]{"a", "b", "c", "d"}, "title", target, state);
        dialog.init();
        dialog.setDefaultOption(0);
        dialog.show();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picked auto-off time and capacity are set on the scale, as the settings poll reads them back. */
    @Test
    public void pickedSettingsReachTheScale() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        scale.initialize(activity);
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new ScaleConnectionCommandEvent(connection_command.AUTO_CONNECT.ordinal()));
        // Advancing the paused looper by one second lets delayed connection work run before the
        // first pick.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        TextView target = new TextView(activity);
        pick(activity, target, CustomAlertListDialog.AUTOOFFTIME, 3);
        // Index 3 of {"a","b","c","d"} is "d", so the dialog writes the picked label into the
        // target view.
        assertEquals("d", target.getText().toString());
        pick(activity, target, CustomAlertListDialog.CAPACITY, 0);
        // Drops events raised while picking, so the asserts below see only the poll's reports.
        reported.clear();
        new AutoGetSettingTask().run();
        shadowOf(Looper.getMainLooper()).idle();

        // The auto-off time comes back as the picked index, 3. Capacity index 0 comes back as
        // 1000.
        assertEquals(3f, reported.get(event_type.EVENT_AUTO_OFF_TIME.ordinal()), 0f);
        assertEquals(1000f, reported.get(event_type.EVENT_CAPACITY.ordinal()), 0f);
    }
}
