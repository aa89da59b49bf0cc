/*
 * Checks that displayed and parsed weights and temperatures follow the unit settings, and how
 * typed input is validated. settings() writes the weight unit through GlobalSettings and the
 * temperature unit under the key "temprature".
 */
package com.priveza.acaiacoffee.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.utility.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentUnitHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void settings(int unit, String temperature) {
        GlobalSettings.setCurrentUnit(context, unit);
        new SettingPreference(context).set("temprature", temperature);
    }

    @Test
    public void weightsAndTemperaturesFollowTheSettings() {
        // In ounces, 283.495 g shows as "10.000", three decimals at 28.3495 g per ounce. In
        // Fahrenheit, 100 °C shows as "212", with no decimals. Parsing runs the other way: "10" oz
        // becomes 283.495 g and "212" °F becomes 100 °C.
        settings(Constants.OUNCE, "F");
        assertEquals("oz", CurrentUnitHelper.get_current_metric_string(context));
        assertEquals("10.000", CurrentUnitHelper.get_current_value_to_string(283.495, context));
        assertEquals("212", CurrentUnitHelper.get_current_temp_from_storage(context, 100.0));
        assertEquals(283.495, TextViewDoubleHelper.string_to_double_weight("10", context), 1e-9);
        assertEquals(100.0, TextViewDoubleHelper.string_to_double_temp("212", context), 1e-9);

        // In grams and Celsius, the values pass through unchanged except for formatting: 283.495
        // shows as "283.5" with one decimal, and 93.0 shows as "93".
        settings(Constants.GRAM, "C");
        assertEquals("g", CurrentUnitHelper.get_current_metric_string(context));
        assertEquals("283.5", CurrentUnitHelper.get_current_value_to_string(283.495, context));
        assertEquals("93", CurrentUnitHelper.get_current_temp_from_storage(context, 93.0));
        assertEquals(15.5, TextViewDoubleHelper.string_to_double_weight("15.5", context), 1e-9);
        assertEquals(93.0, TextViewDoubleHelper.string_to_double_temp("93", context), 1e-9);
    }

    @Test
    public void typedTemperaturesAreCheckedAndStoredSafely() {
        // the screens parse with Float.parseFloat after isFloat, and write 211.97 F / 100.0 C back
        assertFalse(InputUtils.isFloat("92,5"));
        assertFalse(InputUtils.isFloat(""));
        // The accepted range includes 211.97 °F and 100 °C but excludes 101 °C and 20 °F.
        assertTrue(InputUtils.isTempValid(211.97f, "F") && InputUtils.isTempValid(100.0f, "C"));
        assertFalse(InputUtils.isTempValid(101f, "C") || InputUtils.isTempValid(20f, "F"));
        settings(Constants.GRAM, "F");
        // Here the comma is read as a decimal point. "200,3" becomes 200.3 °F, and (200.3 − 32) ×
        // 5 / 9 = 93.5 °C is stored.
        assertEquals(93.5, TextViewDoubleHelper.string_to_double_temp("200,3", context), 1e-9);
        // An unparseable ratio comes back as 0.0 rather than throwing.
        assertEquals(0.0, TextViewDoubleHelper.string_to_double_ratio("abc", context), 0);
    }
}
