/*
 * Robolectric tests drive the pour-over brewing screen through its start and tare buttons,
 * advancing the main looper by hand. open() prepares the stored timers, builds the activity from
 * brew()'s extras, attaches a PrivezaScaleService and posts an auto-connect command, and tearDown
 * releases that scale. The tests check four things: the displayed weight, the step shown after
 * pausing and skipping, the intent and weight file handed to the share activity, and the
 * confirmation shown before Back discards a brew.
 */
package com.priveza.acaiacoffee.brewingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolPourOverShareActivity;
import com.priveza.coffeescale.timer.Timers;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrewingToolPourOverMainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own scale service, which
     * tearDown releases.
     */
    private final PrivezaScaleService scale = new PrivezaScaleService();

    @After
    public void tearDown() {
        scale.release();
    }

    /**
     * Numbers go in as strings, except total_time and weight_uint, which are ints. The figures
     * agree with each other: 18.0 g of beans at a ratio of 15.0 gives 270.0 g of water. The method
     * is package-visible and static, so other tests can reuse the same brew.
     */
    static Intent brew() {
        return new Intent(RuntimeEnvironment.getApplication(), BrewingToolPourOverMainActivity.class)
                .putExtra("type", "V60").putExtra("bean_name", "Kenya").putExtra("brew_print", "")
                .putExtra("grind", "5.0").putExtra("ratio", "15.0").putExtra("total_time", 180)
                .putExtra("beanweight", "18.0").putExtra("waterweight", "270.0").putExtra("weight_uint", 0)
                .putExtra("temp", "92.0").putExtra("temp_unit", "C").putExtra("bean_uuid", "u1");
    }

    private BrewingToolPourOverMainActivity open() {
        // Stored timers are prepared before the activity is built, so the brew has steps.
        // brewWithoutStoredTimersIsDone skips this call and gets a brew with no steps.
        Timers.init(RuntimeEnvironment.getApplication());
        BrewingToolPourOverMainActivity a = Robolectric.buildActivity(BrewingToolPourOverMainActivity.class, brew()).setup().get();
        // The scale attaches only after setup, when the activity exists. The auto-connect command
        // goes over the default EventBus, and one second of main-looper time is idled so the
        // connection work queued there runs before the test acts.
        scale.initialize(a);
        EventBus.getDefault().post(new ScaleConnectionCommandEvent(connection_command.AUTO_CONNECT.ordinal()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    /** Start, the scale's weight recorded, every step skipped, Done opens the review with the actual water. */
    @Test
    public void brewIsRecordedAndHandedToTheReview() throws Exception {
        BrewingToolPourOverMainActivity a = open();
        a.findViewById(R.id.p2_6_button_start).performClick();
        // 3.7 s of looper time takes the brew past its start countdown before any weight arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        // The weight reaches the display only after an idle, a real one-second sleep and another
        // idle. The sleep lets work outside the looper's clock finish before mainWeight is read.
        scale.putWeight(100f);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100.0", ((TextView) a.findViewById(R.id.mainWeight)).getText().toString());
        // During a brew, the tare button skips the current step. Five clicks skip each step and
        // end the brew, which opens the review.
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.p2_6_button_tare).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The share activity receives the actual water as the string "100.0" and brew_print as a
        // file name relative to getFilesDir().
        Intent review = shadowOf(a).getNextStartedActivity();
        assertEquals(BrewingToolPourOverShareActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("100.0", review.getStringExtra("actual_waterweight"));
        // The recorded file must hold both the measured weight and the name of the first step.
        String file = new String(Files.readAllBytes(new File(a.getFilesDir(), review.getStringExtra("brew_print")).toPath()));
        assertTrue(file.contains("100.0"));
        assertTrue(file.contains("Bloom"));
        assertTrue(a.isFinishing());
    }

    /** Pause, skip and resume keep one step timer: after Bloom is skipped, 1st Pour runs out into 2nd Pour only. */
    @Test
    public void skipWhilePausedKeepsOneStepTimer() {
        BrewingToolPourOverMainActivity a = open();
        a.findViewById(R.id.p2_6_button_start).performClick();
        // At 5.7 s the brew is paused by start, Bloom is skipped by tare, and the brew resumes
        // with start. Then 50 s pass. If a second step timer survived the pause, the state would
        // move past 2nd Pour, so "2nd Pour" shows that only one timer is running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5700));
        a.findViewById(R.id.p2_6_button_start).performClick();
        a.findViewById(R.id.p2_6_button_tare).performClick();
        a.findViewById(R.id.p2_6_button_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("2nd Pour", ((TextView) a.findViewById(R.id.brewprint_brew_state)).getText().toString());
    }

    /** A brew type with no stored timers counts down, runs without steps and is done by skip. */
    @Test
    public void brewWithoutStoredTimersIsDone() {
        // The activity is built directly, without open(), so there are no stored timers and no
        // scale. After the countdown, a single tare click goes straight to the review.
        BrewingToolPourOverMainActivity a = Robolectric.buildActivity(BrewingToolPourOverMainActivity.class, brew()).setup().get();
        a.findViewById(R.id.p2_6_button_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        a.findViewById(R.id.p2_6_button_tare).performClick();
        assertEquals(BrewingToolPourOverShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back asks before the brew is discarded. */
    @Test
    public void backAsksBeforeDiscarding() {
        BrewingToolPourOverMainActivity a = open();
        // Back does not finish the activity by itself. It shows an AlertDialog, and the activity
        // finishes only after the positive button is clicked and the looper idles.
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
