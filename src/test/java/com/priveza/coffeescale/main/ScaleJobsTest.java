package com.priveza.coffeescale.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.priveza.communications.scaleService.PrivezaScaleService;
import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;
import co.priveza.communications.scaleevent.NewScaleConnectionStateEvent;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.converter.ConverterFragment;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.events.ConnectionFailedEvent;
import com.priveza.coffeescale.events.UpdateSoundEvent;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.remotescale.ScaleMainFragment;
import com.priveza.coffeescale.settings.ExportDataActivity;
import com.priveza.coffeescale.settings.MainSettingsFragmentNew;
import com.priveza.coffeescale.settings.SettingScanScaleFragment;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The scale and settings jobs through MainActivity and the scale stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobsTest {
    private final List<Object> events = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    public void onEvent(ConnectionFailedEvent e) { events.add(e); }

    public void onEvent(NewScaleConnectionStateEvent e) { events.add(e.scale_mac_id); }

    private boolean soundOn = true;

    public void onEvent(UpdateSoundEvent e) { soundOn = e.if_on; }

    @Before
    public void host() {
        Phone.setUp(true);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Phone.close(controller);
    }

    private void start(boolean named) {
        if (named) new ScaleInfoDAO(RuntimeEnvironment.getApplication()).createScaleInfo(PrivezaScaleService.MAC, "Kitchen");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(500);
    }

    /** A failed auto-connect raises the prompt once; retry connects once the scale is on; its scan entry opens the list. */
    @Test
    public void connectPromptOnceAndRetry() {
        start(true);
        PrivezaScaleService.running.setPower(false);
        idle(4000);
        click(R.id.scale_main_retry);
        assertEquals(1, events.size());
        assertTrue(activity.findViewById(R.id.scale_main_prompt).isShown());

        PrivezaScaleService.running.setPower(true);
        click(R.id.scale_main_retry);
        assertTrue(PrivezaScaleService.running.isConnected());
        assertTrue(!activity.findViewById(R.id.scale_main_prompt).isShown());

        click(R.id.scale_main_select);
        assertTrue(content() instanceof SettingScanScaleFragment);
    }

    /** The weight put on the scale shows on the scale screen; tare zeroes it. */
    @Test
    public void liveWeightAndTare() {
        start(true);
        idle(1000);
        PrivezaScaleService.running.putWeight(250f);
        idle(100);
        assertEquals("250.0", text(R.id.scale_main_weight));
        click(R.id.scale_main_tare);
        assertEquals("0.0", text(R.id.scale_main_weight));
    }

    /** The converter shows the weight in grams and ounces whichever unit the scale reads, and keeps updating when a new scale connects. */
    @Test
    public void converterInBothUnits() {
        start(true);
        idle(1000);
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(2);
        idle(100);
        assertTrue(content() instanceof ConverterFragment);
        PrivezaScaleService.running.putWeight(283.5f);
        idle(100);
        assertEquals("283.5 g", text(R.id.converter_gram));
        assertEquals("10 oz", text(R.id.converter_ounce));

        EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_CHANGE_UNIT.ordinal(),
                ScaleCommandType.set_unit.OZ.ordinal()));
        EventBus.getDefault().post(new co.priveza.communications.scalecommand.ScaleConnectionCommandEvent(
                co.priveza.communications.scalecommand.ScaleConnectionCommandEventType.connection_command.CONNECT.ordinal(),
                PrivezaScaleService.MAC2));
        idle(100);
        PrivezaScaleService.running.putWeight(56.7f);
        idle(100);
        assertTrue(content() instanceof ConverterFragment);
        assertEquals("56.7 g", text(R.id.converter_gram));
        assertEquals("2 oz", text(R.id.converter_ounce));
    }

    /** A scale without a name gets the naming screen, which shows its weight, saves the name and returns to the scale screen. */
    @Test
    public void namingANewScale() {
        start(false);
        idle(1000);
        assertTrue(content() instanceof NamingPrivezaFragment);
        PrivezaScaleService.running.putWeight(12f);
        idle(100);
        assertEquals("12.0 g", text(R.id.naming_weight));
        ((EditText) activity.findViewById(R.id.naming_edit)).setText("Bar");
        click(R.id.naming_save);
        assertEquals("Bar", new ScaleInfoDAO(activity).getScaleInfoWithMacID(PrivezaScaleService.MAC).scale_name);
        assertTrue(content() instanceof ScaleMainFragment);
        PrivezaScaleService.running.putWeight(30f);
        idle(100);
        assertEquals("30.0", text(R.id.scale_main_weight));
    }

    /**
     * The scan list shows both scales, the connected one checked; a cancelled rename, or a long press on an unnamed
     * scale, keeps the name and taps still connect.
     */
    @Test
    public void scanListPickAndRenameCancelled() {
        start(true);
        idle(1000);
        click(R.id.drawer_settings);
        click(R.id.p4_select_scale);
        SettingScanScaleFragment list = (SettingScanScaleFragment) content();
        ListView lv = list.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.scheck).getVisibility());
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.scheck).getVisibility());

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_rename_device_edittext)).setText("Other");
        rename.findViewById(R.id.dialog_rename_device_btn_cancel).performClick();
        assertEquals("Kitchen", new ScaleInfoDAO(activity).getScaleInfoWithMacID(PrivezaScaleService.MAC).scale_name);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1); // no stored name: no dialog

        events.clear();
        shadowOf(lv).performItemClick(1);
        idle(500);
        assertEquals(PrivezaScaleService.MAC2, events.get(0));
    }

    /**
     * A tap, as a finger gives it: the settings' scale switches hold off the scale's reports from touch-down
     * until 1.2 s after release, so a report asked for before the tap cannot flip the switch back.
     */
    private void tap(int id) {
        View v = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(500);
    }

    /** A scale setting picked in settings is set on the scale and shown from its report; the beep switch sets the scale. */
    @Test
    public void scaleSettingChangedAndReported() {
        start(true);
        idle(1000);
        EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SOUND_ONOFF.ordinal(),
                ScaleCommandType.set_sound_on_off.OFF.ordinal()));
        click(R.id.drawer_settings);
        idle(6000);
        assertTrue(activity.findViewById(R.id.setting_ll_scale_setting).isShown());
        assertEquals("Kitchen", text(R.id.p4_scale_name_textview));
        assertTrue(text(R.id.p4_battery_view).contains("85"));

        tap(R.id.p4_switch_disablekey);
        assertEquals("1 min 0 sec", text(R.id.p4_deactivate_button_view));
        tap(R.id.p4_toggle_sound); // the beep was reported off, as the switch already showed
        assertTrue(soundOn);
        click(R.id.settings_rl_autoOffTime);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle(100);
        assertEquals("20 min", text(R.id.settings_autoOffTime));
    }

    /** Temperature unit and auto-connect are stored; export opens the export screen. */
    @Test
    public void appSettings() {
        start(true);
        click(R.id.drawer_settings);
        assertTrue(content() instanceof MainSettingsFragmentNew);
        click(R.id.setting_temp_container);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(R.id.switch_autoconnect);
        SettingPreference setting = new SettingPreference(activity);
        assertEquals("F", setting.getTemperature());
        assertTrue(!setting.getAutoConnect());
        click(R.id.export_brew_data);
        assertEquals(ExportDataActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
