/*
 * Follows the background-image flow. goSelectBackgroundImage starts SelectBackgroundActivity,
 * which asks for content with ACTION_GET_CONTENT. A result carrying a content URI is fed back, and
 * the activity saves those bytes to its background file and finishes. A ScaleMainFragment added to
 * the host afterwards must then show a drawable in its background image view.
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.remotescale.ScaleMainFragment;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectBackgroundActivityTest {

    /** The picked image is kept and the scale screen shows it as its background. */
    @Test
    public void pickedImageBecomesScaleBackground() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The static helper starts the activity from the host. The captured intent is used to
        // build it, so any extras carry over.
        SelectBackgroundActivity.goSelectBackgroundImage(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        SelectBackgroundActivity select = Robolectric.buildActivity(SelectBackgroundActivity.class, started).setup().get();
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri image = Uri.parse("content://media/external/images/1");
        // Flag 0 is Base64.DEFAULT; these bytes are served for the content URI below.
        byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);
        // With the bytes registered on the shadow content resolver, opening the URI returns them.
        shadowOf(select.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png));
        // Delivers the picker's result as if an image had been chosen.
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(select.isFinishing());
        // A matching length shows that the whole stream was written to the background file.
        assertEquals(png.length, SelectBackgroundActivity.getBackgroundFile(select).length());

        // The fragment is added only after the file exists, so its view can show the saved image
        // when it is created.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ScaleMainFragment()).commitNow();
        assertNotNull(((ImageView) host.findViewById(R.id.scale_main_background)).getDrawable());
    }
}
