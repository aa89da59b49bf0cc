/*
 * Tests the brewprint graph fragment inside a plain FragmentActivity. The test class registers
 * itself on EventBus, so its onEvent method sees ReplayDoneEvent, and it unregisters after each
 * test. The first test draws a recorded brew, waits for the replay to finish, then re-creates the
 * activity and expects another replay. The second test compares threads running Redrawer before
 * and after a back-stack round trip and the removal of the fragment.
 */
package com.priveza.acaiacoffee.newbrewprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.androidplot.util.Redrawer;
import com.androidplot.xy.XYPlot;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.coffeescale.R;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrewprintFragmentNewTest {
    /**
     * volatile, because the event may be posted on a thread other than the test thread that polls
     * this flag.
     */
    private volatile boolean done;

    /**
     * EventBus finds this handler by its public onEvent name and parameter type.
     */
    public void onEvent(ReplayDoneEvent e) {
        done = true;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A recorded brew opens as a graph, draws, and its replay finishes; re-created by the system, it replays again. */
    @Test
    public void graphOpensDrawsAndReplays() throws Exception {
        EventBus.getDefault().register(this);
        StringBuilder raw = new StringBuilder();
        // Locale.US keeps a dot in "%.1f". Row 10, for example, is "10:15.0:0.5". The Bloom marker
        // sits at tick 100 with weight 150.0.
        for (int i = 0; i < 200; i++) raw.append(String.format(Locale.US, "%d:%.1f:0.5\n", i, i * 1.5));
        raw.append("100:150:150.0:Bloom\n");
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity a = c.get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new BrewprintFragmentNew(DirtyBrewprintHandler.convertToWeightXml(raw.toString()), 0, 300)).commitNow();
        XYPlot plot = a.findViewById(R.id.brewprint_android_plot);
        // The plot is laid out by hand to 400×300, so draw() has a nonzero size to render into the
        // bitmap.
        plot.layout(0, 0, 400, 300);
        plot.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // The test polls for at most 100 × 50 ms, about 5 s of real time, idling the main looper
        // each pass so the replay's posted work runs.
        for (int i = 0; i < 100 && !done; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done);
        assertEquals(View.VISIBLE, a.findViewById(R.id.brewprint_clip).getVisibility());
        done = false;
        // recreate() makes the fragment manager build the fragment again, and one idle is enough
        // for its replay to report done.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done);
    }

    /** A view re-created from the back stack leaves no redrawer thread behind once the fragment is gone. */
    @Test
    public void backStackLeavesNoRedrawer() throws Exception {
        // Threads that were already running Redrawer are excluded, so leftovers from earlier tests
        // don't count.
        Set<Thread> before = redrawers();
        FragmentManager fm = Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager();
        BrewprintFragmentNew f = new BrewprintFragmentNew(DirtyBrewprintHandler.convertToWeightXml(""), 0, 300);
        fm.beginTransaction().add(android.R.id.content, f).commitNow();
        // Replacing the fragment with back-stack history destroys its view but keeps the fragment.
        // Popping the back stack creates the view a second time.
        fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        // The sleeps give the redrawer threads time to stop before the threads are counted.
        Thread.sleep(300);
        fm.beginTransaction().remove(f).commitNow();
        Thread.sleep(300);
        Set<Thread> after = redrawers();
        after.removeAll(before);
        assertTrue(after.isEmpty());
    }

    /**
     * A thread counts as a redrawer if any frame of its stack belongs to the Redrawer class.
     */
    private static Set<Thread> redrawers() {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            for (StackTraceElement e : stack) if (e.getClassName().equals(Redrawer.class.getName())) found.add(t);
        });
        return found;
    }
}
