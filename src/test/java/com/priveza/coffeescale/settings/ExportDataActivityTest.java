/*
 * Saves two BrewprintEntity rows, one marked deleted, then starts ExportDataActivity and follows
 * its chooser intent to the shared file to check that only the live row was written. The file is
 * found by joining PictureHelper.getOutputMediaFile() with the last path segment of the shared
 * URI, and its text is read as UTF-8. The activity is expected to finish itself once the share has
 * started.
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.priveza.acaiacoffee.entities.BrewprintEntity;

import com.priveza.coffeescale.brewingtool.PictureHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportDataActivityTest {

    /**
     * The bean string serves as both uuid and bean name, so each call makes a distinct row.
     */
    private static void brewprint(String bean, boolean deleted) {
        BrewprintEntity b = new BrewprintEntity();
        b.uuid = bean;
        b.beanmame = bean;
        b.method = "V60";
        b.beanweight = 15;
        b.ifdelete = deleted;
        b.save();
    }

    /** The saved brewprints, not the deleted ones, are written to a file that is offered for sharing. */
    @Test
    public void exportsSavedBrewprintsForSharing() throws Exception {
        com.priveza.coffeescale.main.Phone.clearFileProviderCache();
        brewprint("Kenya AA", false);
        // A deleted row: no part of its name may appear in the output.
        brewprint("Old \"Blend\"", true);
        ExportDataActivity activity = Robolectric.buildActivity(ExportDataActivity.class).setup().get();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String csv = new String(Files.readAllBytes(new File(PictureHelper.getOutputMediaFile(), uri.getLastPathSegment()).toPath()), "UTF-8");
        // Fields are quoted and comma-separated in the order method, bean name, weight, with the
        // int 15 written as 15.0. The whole text is the failure message.
        assertTrue(csv, csv.contains("\"V60\",\"Kenya AA\",15.0"));
        assertFalse(csv.contains("Blend"));
        assertTrue(activity.isFinishing());
    }
}
