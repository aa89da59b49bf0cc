package com.priveza.acaiacoffee.newbrewprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.androidplot.xy.XYPlot;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.coffeescale.R;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrewprintFragmentNewTest {
    private volatile boolean done;

    public void onEvent(ReplayDoneEvent e) {
        done = true;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A recorded brew opens as a graph, draws, and its replay finishes. */
    @Test
    public void graphOpensDrawsAndReplays() throws Exception {
        EventBus.getDefault().register(this);
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < 200; i++) raw.append(String.format(Locale.US, "%d:%.1f:0.5\n", i, i * 1.5));
        raw.append("100:150:150.0:Bloom\n");
        FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new BrewprintFragmentNew(DirtyBrewprintHandler.convertToWeightXml(raw.toString()), 0, 300)).commitNow();
        XYPlot plot = a.findViewById(R.id.brewprint_android_plot);
        plot.layout(0, 0, 400, 300);
        plot.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < 100 && !done; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done);
        assertEquals(View.VISIBLE, a.findViewById(R.id.brewprint_clip).getVisibility());
    }
}
