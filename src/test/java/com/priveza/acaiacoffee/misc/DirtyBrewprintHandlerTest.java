/*
 * Checks that a raw brew recording becomes a weight file of five weights a second plus a JSON list
 * of skip markers.
 */
package com.priveza.acaiacoffee.misc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirtyBrewprintHandlerTest {

    @Test
    public void recordedBrewBecomesFiveWeightsPerSecondAndSkipMarkers() throws Exception {
        // 2 s recorded at 10 rows a second (tick:weight:flow), a marker row after the first second
        StringBuilder raw = new StringBuilder();
        // Each row's weight equals its tick, so the kept weights show which rows survive. The
        // marker row after tick 9 carries tick 10, weight 5.0 and the text "2st Pour".
        for (int i = 0; i < 20; i++) {
            raw.append(i).append(':').append(i).append(":1\n");
            if (i == 9) {
                raw.append("x:10:5.0:2st Pour\n");
            }
        }

        ConvertedBrewprintData data = DirtyBrewprintHandler.convertToWeightXml(raw.toString());

        // Every second row is kept: 0, 2, …, 18. That is 10 weights for 2 s.
        List<Double> expected = new ArrayList<Double>();
        for (int i = 0; i < 20; i += 2) {
            expected.add((double) i);
        }
        assertEquals(expected, DirtyBrewprintHandler.convert_weight_csv_to_weight_list(data.rawFileWeight.getBytes()));
        assertEquals(1, data.skipData.length());
        JSONObject skip = data.skipData.getJSONObject(0);
        // The marker's text comes back as "2nd Pour". Its x is tick 10 at 10 rows a second, which
        // is 1.0 s, and its y is the marker's weight, 5.0.
        assertEquals("2nd Pour", skip.getString("text"));
        assertEquals(1.0, skip.getDouble("x"), 1e-6);
        assertEquals(5.0, skip.getDouble("y"), 1e-6);
    }
}
