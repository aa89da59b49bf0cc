package com.priveza.coffeescale.remotescale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import com.priveza.coffeescale.events.UpdateTimerTextEvent;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TimerStateMachineTest {
    private String shown;

    public void onEvent(UpdateTimerTextEvent e) {
        shown = e.timeString;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The tick reposts itself with no delay, so the looper is stepped one task at a time. */
    private void tickAfter(long seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** The local timer shows mm:ss as it ticks, and a resume goes on from the paused time. */
    @Test
    public void localTimerShowsElapsedTime() {
        EventBus.getDefault().register(this);
        TimerStateMachine timer = new TimerStateMachine();
        timer.setStateStart();
        tickAfter(65);
        assertEquals("01:05", shown);

        timer.setStatePause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        timer.setStateStart();
        tickAfter(10);
        assertEquals("01:15", shown);

        timer.setStatePause();
        timer.setCurrentSec(30);
        timer.setStateStart();
        tickAfter(5);
        assertEquals("00:35", shown);
    }
}
