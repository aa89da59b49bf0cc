/*
 * Drives the pour-over set-up screen with a simulated scale service. The open helper first stores
 * °F as the temperature unit and then starts the activity. It binds the scale to the activity,
 * posts an auto-connect command on the EventBus, and lets one second of main-looper time pass so
 * the connection work runs. The tests then push weights, edit fields and click, checking field
 * texts, toasts and the intent that starts the live brew. The scale is released after each test.
 */
package com.priveza.coffeescale.brewingtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.priveza.acaiacoffee.brewingpage.BrewingToolPourOverMainActivity;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.SettingPreference;

import java.time.Duration;

import co.priveza.communications.scaleService.PrivezaScaleService;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEvent;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEventType.connection_command;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrewingToolPourOverActivityTest {
    private final PrivezaScaleService scale = new PrivezaScaleService();

    @After
    public void tearDown() {
        scale.release();
    }

    private BrewingToolPourOverActivity open() {
        // The unit must be stored before setupActivity, because the out-of-range test expects the
        // °F default to be put back.
        new SettingPreference(RuntimeEnvironment.getApplication()).set(SettingPreference.TEMPERATURE, "F");
        BrewingToolPourOverActivity a = Robolectric.setupActivity(BrewingToolPourOverActivity.class);
        scale.initialize(a);
        EventBus.getDefault().post(new ScaleConnectionCommandEvent(connection_command.AUTO_CONNECT.ordinal()));
        // idleFor moves Robolectric's clock forward by one second, so delayed posts to the main
        // looper also run, not just the pending ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    /** A fresh set-up shows ratio 15.0 and grind 5.0 and the water follows the bean weight from the scale; Next is refused with ratio 0, then opens the live brew. */
    @Test
    public void freshSetUpBrewsWithDefaultsAndRefusesRatioZero() {
        BrewingToolPourOverActivity a = open();
        EditText ratio = a.findViewById(R.id.p2_5_beanwater_ratio);
        assertEquals("15.0", ratio.getText().toString());
        assertEquals("5.0", ((EditText) a.findViewById(R.id.p2_5_grind)).getText().toString());
        // The 18 g reading from the scale becomes the bean weight once the looper runs and OK is
        // pressed. Water is then 18 × 15.0 = 270.0.
        scale.putWeight(18f);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.p2_5_button_OK).performClick();
        assertEquals("18.0", ((EditText) a.findViewById(R.id.p2_5_bean_weight)).getText().toString());
        assertEquals("270.0", ((TextView) a.findViewById(R.id.p2_5_water_weight)).getText().toString());

        // With ratio 0, Next must show the ratio_zero toast and start no activity.
        ratio.setText("0");
        a.findViewById(R.id.nextContainer).performClick();
        assertEquals(a.getString(R.string.ratio_zero), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Restoring 15.0 lets Next through. The intent must then carry the bean weight, water
        // weight and grind as strings.
        ratio.setText("15.0");
        a.findViewById(R.id.nextContainer).performClick();
        Intent brew = shadowOf(a).getNextStartedActivity();
        assertEquals(BrewingToolPourOverMainActivity.class.getName(), brew.getComponent().getClassName());
        assertEquals("18.0", brew.getStringExtra("beanweight"));
        assertEquals("270.0", brew.getStringExtra("waterweight"));
        assertEquals("5.0", brew.getStringExtra("grind"));
        // The fallback of -1 tells a missing weight_uint extra apart from the expected value 0.
        assertEquals(0, brew.getIntExtra("weight_uint", -1));
    }

    /** A temperature out of range for the set unit (°F) is refused and the default put back. */
    @Test
    public void outOfRangeTemperatureIsReplaced() {
        BrewingToolPourOverActivity a = open();
        EditText temp = a.findViewById(R.id.p2_5_temp);
        // Emptying the field counts as out of range. A toast is expected, and the field is
        // refilled with the default for the stored unit.
        temp.setText("");
        assertEquals(a.getString(R.string.invalid_temprature), ShadowToast.getTextOfLatestToast());
        assertEquals("211.97", temp.getText().toString());
    }
}
