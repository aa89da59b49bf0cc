/*
 * Has no layout. onCreate opens the system content picker, and onActivityResult copies the chosen
 * image into a fixed file in app storage and finishes. ScaleMainFragment reads the same file
 * through getBackgroundFile.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Picks an image and keeps a copy of it as the scale screen's background. */
public class SelectBackgroundActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    public static void goSelectBackgroundImage(Activity activity) {
        activity.startActivity(new Intent(activity, SelectBackgroundActivity.class));
    }

    public static File getBackgroundFile(Context context) {
        return new File(context.getFilesDir(), "background_image");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has the picker pending, so the picker is launched only on
        // first creation.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, a missing intent or a missing URI skips the copy and just finishes, which
        // keeps any earlier background.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(getBackgroundFile(this))) {
                byte[] buf = new byte[8192];
                // Copies in 8192-byte chunks until read returns no more bytes.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                ApplicationUtils.toaster(this, R.string.scale_background_saved);
            } catch (Exception e) {
                ApplicationUtils.logError("SelectBackgroundActivity", String.valueOf(e));
            }
        }
        finish();
    }
}
