/*
 * Tests editing a saved brewprint in RecipeContentActivityNew. recorded() runs the share screen
 * with the recorded intent from BrewingToolPourOverShareActivityTest, waits for its replay, and
 * takes the saved row. edit() opens the content screen by id and waits for its replay. It then
 * enters edit mode through the menu, sets the note and optionally the temperature, presses done,
 * and reloads the row whose id arrives in a CreateBrewprintEvent.
 */
package com.priveza.acaiacoffee.newbrewprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.priveza.acaiacoffee.datasync.CreateBrewprintEvent;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolPourOverShareActivityTest;
import com.priveza.coffeescale.brewingtool.BrewingToolPourOverShareActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipeContentActivityNewTest {
    /**
     * volatile, because ReplayDoneEvent may come from another thread while replay() polls.
     */
    private volatile boolean replayed;
    /**
     * A null value means no save has been announced yet. edit() resets it before each edit.
     */
    private Long updated;

    public void onEvent(ReplayDoneEvent e) {
        replayed = true;
    }

    public void onEvent(CreateBrewprintEvent e) {
        updated = e.id;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A saved brewprint is opened, edited (a lone "." as temperature keeps the stored one) and saved as an update. */
    @Test
    public void savedBrewprintIsEditedAndUpdated() throws Exception {
        BrewprintEntity e = recorded();
        BrewprintEntity saved = edit(e.getId(), ".");
        // The same id shows that the existing row was updated, not a copy saved.
        assertEquals((long) e.getId(), (long) saved.getId());
        assertEquals("UPDATE", saved.operation);
        assertEquals("fruity", saved.note);
        assertEquals(e.temp, saved.temp, 0.001);
    }

    /** A downloaded brewprint whose weight file is missing opens without a graph and can still be edited. */
    @Test
    public void brewprintWithoutWeightFileIsEdited() throws Exception {
        BrewprintEntity e = recorded();
        // The row now names a weight file that does not exist in filesDir.
        e.fileweightcsv = "gone_weightCSV";
        e.save();
        assertEquals("fruity", edit(e.getId(), null).note);
    }

    private BrewprintEntity recorded() throws Exception {
        // The test registers before the share screen is built, so that screen's replay event is
        // caught.
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(BrewingToolPourOverShareActivity.class,
                BrewingToolPourOverShareActivityTest.recorded(BrewingToolPourOverShareActivity.class)).setup();
        replay();
        // The saved brew is the only brewprint this test has made, so it is the first row.
        return BrewprintEntity.listAll(BrewprintEntity.class).get(0);
    }

    private BrewprintEntity edit(long id, String temp) throws Exception {
        updated = null;
        RecipeContentActivityNew a = Robolectric.buildActivity(RecipeContentActivityNew.class,
                new Intent().putExtra(RecipeContentActivityNew.brewprint_entity_id, id)).setup().get();
        replay();
        shadowOf(a).clickMenuItem(R.id.recipe_content_action_edit);
        ((EditText) a.findViewById(R.id.brewing_print_review_edit_note)).setText("fruity");
        // A null temp leaves the temperature field as loaded.
        if (temp != null) ((EditText) a.findViewById(R.id.brewing_print_review_temp)).setText(temp);
        shadowOf(a).clickMenuItem(R.id.recipe_content_action_done);
        // The test waits at most 20 × 50 ms, about 1 s, for the save event, idling the looper so
        // the save can run.
        for (int i = 0; i < 20 && updated == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return BrewprintEntity.findById(BrewprintEntity.class, updated);
    }

    private void replay() throws Exception {
        // The test waits at most 100 × 50 ms, about 5 s. It then clears the flag, so the next wait
        // needs a new replay event.
        for (int i = 0; i < 100 && !replayed; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        replayed = false;
    }
}
