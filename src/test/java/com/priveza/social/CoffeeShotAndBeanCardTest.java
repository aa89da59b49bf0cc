/*
 * Robolectric tests of two capture flows. In the first, a coffee-shot photo picked from the album
 * goes through the cropper and comes back square. In the second, a bean card submitted from its
 * creation fragment opens the check-in screen, and a beanStash row for the logged-in user then
 * appears on the server. Each test drives the screens by clicking, and hands started intents and
 * result intents between activities itself, because Robolectric launches no real activity.
 */
package com.priveza.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.garravio.profile.coffeeshot.CoffeeShotActivity;
import com.parse.ParseQuery;
import com.priveza.acaiacoffee.beancard.CheckInBeanCardActivity;
import com.priveza.acaiacoffee.beancard.CreateBeanCardFragment;
import com.priveza.coffeescale.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoffeeShotAndBeanCardTest {

    @Test
    public void aPickedPhotoIsCroppedSquareAndShown() throws Exception {
        // The source image is 80 by 40, wider than tall, so a square result at the end can only
        // come from the crop step.
        File picked = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup() runs create, start and resume, and the activity shows its source-choice dialog
        // during these; the test then reads that dialog back as the latest one shown.
        ActivityController<CoffeeShotActivity> controller = Robolectric.buildActivity(CoffeeShotActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.icon_choose_album).performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Recreated while the gallery is in front.
        CoffeeShotActivity a = controller.recreate().get();
        // The pick result goes to the recreated instance, which checks that starting the crop does
        // not rely on the first instance.
        a.onActivityResult(CoffeeShotActivity.PICK_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(a).getNextStartedActivity();
        // The cropper is built from the intent the activity started, and its result intent is
        // handed back as the system would deliver it.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        a.onActivityResult(CoffeeShotActivity.CROP_PHOTO, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertTrue(a.if_take_picture);
        // The crop intent's image-path extra names the file holding the cropped image; equal width
        // and height mean the crop was square.
        Bitmap shot = BitmapFactory.decodeFile(crop.getStringExtra("image-path"));
        assertEquals(shot.getWidth(), shot.getHeight());
    }

    @Test
    public void submittingABeanCardRecordsABeanStash() throws Exception {
        // Logging in first supplies the user id that the beanStash count filters on at the end.
        HashMap<String, String> me = Social.logIn(RuntimeEnvironment.getApplication(), "Kim");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its submit button is in the view tree
        // before the click.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CreateBeanCardFragment()).commitNow();
        host.findViewById(R.id.fragment_create_bean_card_btn_submit).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CheckInBeanCardActivity.class.getName(), next.getComponent().getClassName());
        // The check-in screen is set up from the intent the fragment started; the test then waits
        // until exactly one beanStash row carries this user's id.
        Robolectric.buildActivity(CheckInBeanCardActivity.class, next).setup();
        Social.waitFor(() -> ParseQuery.getQuery("beanStash").whereEqualTo("userId", me.get("userid")).count() == 1);
    }
}
