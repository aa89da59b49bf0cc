/*
 * Feeds scale readings to the converter fragment through its handler, the way the scale service
 * would. Each message carries a weight string and a unit code. The test then checks that the gram
 * and ounce views both show the reading.
 */
package com.priveza.coffeescale.converter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priveza.coffeescale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConverterFragmentTest {

    /**
     * The bundle keys must match what the handler reads. Idling afterwards runs the queued message
     * so the views are updated before the assertions.
     */
    private static void send(ConverterFragment f, String weight, int unit) {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString("WEIGHT", weight);
        b.putInt("co.priveza.scale.service.UNIT", unit);
        m.setData(b);
        f.getScaleHandler().sendMessage(m);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A weight read in grams and one read in ounces both show in grams and ounces. */
    @Test
    public void showsWeightInBothUnits() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ConverterFragment fragment = new ConverterFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView g = activity.findViewById(R.id.converter_gram), oz = activity.findViewById(R.id.converter_ounce);

        // Unit 0 is taken as grams, and 283.5 g shows as 10 oz.
        send(fragment, "283.5", 0);
        assertEquals("283.5 g", g.getText().toString());
        assertEquals("10 oz", oz.getText().toString());

        // Unit 1 is taken as ounces, and 2 oz shows as 56.7 g.
        send(fragment, "2.00", 1);
        assertEquals("56.7 g", g.getText().toString());
        assertEquals("2 oz", oz.getText().toString());
    }
}
