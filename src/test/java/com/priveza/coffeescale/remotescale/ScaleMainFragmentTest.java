/*
 * Hosts ScaleMainFragment in a Robolectric FragmentActivity and checks the weight display, tare
 * and the connection prompt. setUp commits the fragment at once and registers the test on the
 * default EventBus, so onEvent records the retry and scan events the fragment posts. tearDown
 * unregisters, releases the scale service and takes the activity through pause, stop and destroy.
 * In liveWeightAndTare a broadcast receiver copies MainActivity's routing and turns each weight
 * broadcast into a Message for the fragment's handler. connectionPrompt drives the prompt only
 * through bus events and clicks.
 */
package com.priveza.coffeescale.remotescale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import co.priveza.communications.scaleService.PrivezaScaleService;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEvent;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEventType.connection_command;
import co.priveza.communications.scaleevent.ScaleConnectionEvent;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.ConnectionFailedEvent;
import com.priveza.coffeescale.events.DismissRetryEvent;
import com.priveza.coffeescale.events.RetryAutoConnectEvent;
import com.priveza.coffeescale.events.ShowScanForScaleFragmentEvent;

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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScaleMainFragmentTest {
    /**
     * Events in arrival order; connectionPrompt checks the order as well as the count.
     */
    private final List<Object> posted = new ArrayList<>();
    private final PrivezaScaleService scale = new PrivezaScaleService();
    /**
     * Kept so tearDown can drive the activity's lifecycle to destroy.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private ScaleMainFragment fragment;

    /**
     * Delivery happens on the posting thread, so a click's event is already in the list when the
     * next line asserts.
     */
    public void onEvent(RetryAutoConnectEvent e) { posted.add(e); }

    public void onEvent(ShowScanForScaleFragmentEvent e) { posted.add(e); }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        fragment = new ScaleMainFragment();
        // commitNow creates the fragment's views immediately, so findViewById works right after
        // setUp.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        scale.release();
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        // The fragment's views sit under android.R.id.content, so the activity's lookup finds them
        // by id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The scale's weight broadcasts, routed to the screen's handler as MainActivity does, and tare. */
    @Test
    public void liveWeightAndTare() {
        activity.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                // Only data type 0 is routed on to the handler; any other broadcast is ignored.
                if (i.getIntExtra("co.priveza.scale.service.DATA_TYPE", -1) != 0) return;
                Message m = new Message();
                Bundle b = new Bundle();
                // The handler reads the weight as a string under WEIGHT and the unit as an int
                // under the service's UNIT key, with 0 when the extra is missing.
                b.putString("WEIGHT", i.getStringExtra("co.priveza.scale.service.EXTRA_DATA"));
                b.putInt("co.priveza.scale.service.UNIT", i.getIntExtra("co.priveza.scale.service.UNIT", 0));
                m.setData(b);
                fragment.getScaleMainHandler().sendMessage(m);
            }
        }, new IntentFilter("co.priveza.scale.service.ACTION_DATA_AVAAILABLE"));
        scale.initialize(activity);
        EventBus.getDefault().post(new ScaleConnectionCommandEvent(connection_command.AUTO_CONNECT.ordinal()));
        // One second of looper time lets the connection finish before a weight is pushed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 120f goes out as a broadcast and reaches the handler through the receiver above. After
        // idle the screen shows "120.0" with the unit "g".
        scale.putWeight(120f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("120.0", text(R.id.scale_main_weight));
        assertEquals("g", text(R.id.scale_main_unit));

        // The tare click sends work through the looper; after idle the display reads "0.0".
        activity.findViewById(R.id.scale_main_tare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.0", text(R.id.scale_main_weight));
    }

    /** A failed connection shows the prompt; retry and the scale list post their events; a connection dismisses it. */
    @Test
    public void connectionPrompt() {
        // The prompt stays hidden until a ConnectionFailedEvent arrives.
        assertEquals(View.GONE, visibility(R.id.scale_main_prompt));
        EventBus.getDefault().post(new ConnectionFailedEvent());
        assertEquals(View.VISIBLE, visibility(R.id.scale_main_prompt));

        // Retry shows the connecting indicator and posts RetryAutoConnectEvent. A failed
        // ScaleConnectionEvent then hides the indicator and leaves the prompt showing.
        activity.findViewById(R.id.scale_main_retry).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.scale_main_connecting));
        EventBus.getDefault().post(new ScaleConnectionEvent(false));
        assertEquals(View.GONE, visibility(R.id.scale_main_connecting));
        assertEquals(View.VISIBLE, visibility(R.id.scale_main_prompt));

        // The select button posts ShowScanForScaleFragmentEvent, which becomes the second recorded
        // event.
        activity.findViewById(R.id.scale_main_select).performClick();
        assertEquals(2, posted.size());
        assertEquals(RetryAutoConnectEvent.class, posted.get(0).getClass());
        assertEquals(ShowScanForScaleFragmentEvent.class, posted.get(1).getClass());

        // DismissRetryEvent hides the prompt again.
        EventBus.getDefault().post(new DismissRetryEvent());
        assertEquals(View.GONE, visibility(R.id.scale_main_prompt));
    }
}
