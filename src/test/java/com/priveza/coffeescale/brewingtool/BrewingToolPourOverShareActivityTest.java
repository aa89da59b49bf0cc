/*
 * Opens the brew review and share screen with a recorded brew file and the extras the live brew
 * hands over, waits for the graph replay, and then checks saving and sharing. The test object
 * registers itself on the default EventBus inside openReplayed. Its onEvent methods record when
 * the replay is done and the id of the brewprint the screen creates. tearDown unregisters it so
 * later tests get no events.
 */
package com.priveza.coffeescale.brewingtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.priveza.acaiacoffee.datasync.CreateBrewprintEvent;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.newbrewprint.ReplayDoneEvent;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.GetBeanNameEvent;
import com.priveza.coffeescale.object.SettingPreference;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrewingToolPourOverShareActivityTest {
    /**
     * It is volatile so the polling loop in openReplayed sees a write made on whatever thread
     * posts ReplayDoneEvent.
     */
    private volatile boolean replayed;
    /**
     * This holds the id from CreateBrewprintEvent. reviewIsSavedWithEdits loads the saved row by
     * it.
     */
    private Long created;
    private ActivityController<BrewingToolPourOverShareActivity> c;

    /**
     * EventBus finds these handlers by the method name onEvent and by their event type.
     */
    public void onEvent(ReplayDoneEvent e) {
        replayed = true;
    }

    public void onEvent(CreateBrewprintEvent e) {
        created = e.id;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A recorded brew file and the bundle the live brew hands over. */
    public static Intent recorded(Class<?> screen) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        StringBuilder s = new StringBuilder();
        // Locale.US keeps the decimal point a dot whatever the default locale is, so the lines
        // have the same format everywhere.
        for (int i = 0; i < 200; i++) s.append(String.format(Locale.US, "%d:%.1f:0.5\n", i, i * 1.5));
        s.append("100:150:150.0:Bloom\n");
        FileOutputStream out = c.openFileOutput("brew_1", Context.MODE_PRIVATE);
        out.write(s.toString().getBytes());
        out.close();
        return new Intent(c, screen).putExtra("type", "V60").putExtra("bean_name", "Kenya").putExtra("brew_print", "brew_1")
                .putExtra("grind", "5.0").putExtra("ratio", "15.0").putExtra("total_time", 20)
                .putExtra("beanweight", "18.0").putExtra("waterweight", "270.0").putExtra("weight_uint", 0)
                .putExtra("temp", "92.0").putExtra("temp_unit", "C").putExtra("bean_uuid", "u1")
                .putExtra("actual_waterweight", "298.5");
    }

    private BrewingToolPourOverShareActivity openReplayed() throws Exception {
        com.priveza.coffeescale.main.Phone.clearFileProviderCache();
        EventBus.getDefault().register(this);
        // setup takes the activity through create, start and resume, so the save on opening has
        // happened once this returns.
        c = Robolectric.buildActivity(BrewingToolPourOverShareActivity.class,
                recorded(BrewingToolPourOverShareActivity.class)).setup();
        BrewingToolPourOverShareActivity a = c.get();
        // Polls for up to 100 × 50 ms = 5 s, idling the main looper each round so posted replay
        // work can run. If the replay never finishes, it returns anyway, and the later assertions
        // fail.
        for (int i = 0; i < 100 && !replayed; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    /** Saved at once; the edits and a newly picked bean are saved again and announced for sync. */
    @Test
    public void reviewIsSavedWithEdits() throws Exception {
        BrewingToolPourOverShareActivity a = openReplayed();
        List<BrewprintEntity> rows = BrewprintEntity.listAll(BrewprintEntity.class);
        // Exactly one CREATE row exists before any edit, because the screen stores the brew as
        // soon as it opens.
        assertEquals(1, rows.size());
        assertEquals("CREATE", rows.get(0).operation);

        // Imitates a return from the bean picker, with a new uuid in the preferences and the new
        // name posted as an event. The save is expected to take both.
        new SettingPreference(a).set("bean_uuid", "u2");
        EventBus.getDefault().post(new GetBeanNameEvent("Geisha"));
        ((EditText) a.findViewById(R.id.brewprint_share_p2_5_edit_note)).setText("bright");
        ((EditText) a.findViewById(R.id.brewing_print_review_beanwater_ratio)).setText("16");
        shadowOf(a).clickMenuItem(R.id.share_save);
        shadowOf(Looper.getMainLooper()).idle();

        BrewprintEntity saved = BrewprintEntity.findById(BrewprintEntity.class, created);
        assertEquals("bright", saved.note);
        assertEquals(16.0, saved.ratio, 0.01);
        // The saved water weight is actual_waterweight (298.5), not the planned waterweight of
        // 270.0.
        assertEquals(298.5, saved.waterweight, 0.01);
        // beanmame is the entity field's name as it stands.
        assertEquals("Geisha", saved.beanmame);
        assertEquals("u2", saved.beanstashuuid);
        assertTrue(saved.graphphoto.endsWith(".jpg"));
        // Saving from the menu also closes the screen.
        assertTrue(a.isFinishing());
    }

    /** Share sends the graph image through the FileProvider; a rotated screen stores no second brewprint. */
    @Test
    public void shareSendsTheImage() throws Exception {
        BrewingToolPourOverShareActivity a = openReplayed();
        shadowOf(a).clickMenuItem(R.id.share_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared image must be offered under this FileProvider authority.
        assertEquals("com.priveza.coffeescale.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // recreate goes through the same steps as a rotation. The check below requires that the
        // recreated screen does not store a second brewprint.
        c.recreate();
        assertEquals(1, BrewprintEntity.listAll(BrewprintEntity.class).size());
    }
}
