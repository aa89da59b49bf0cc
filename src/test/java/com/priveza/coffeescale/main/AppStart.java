/*
 * Launches the app once in a native-graphics Robolectric run and reports what it shows, asserting
 * nothing. The phone setup comes first so the activity's service binding and Bluetooth checks find
 * what they need. The main looper is then advanced by simulated time so start-up work and the
 * weight report can land. Finally it prints the action bar title, each drawer row and every
 * visible non-empty text under the content frame, gathered by the recursive texts walk, and
 * renders the whole window into a bitmap.
 */
package com.priveza.coffeescale.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.priveza.communications.scaleService.PrivezaScaleService;

import com.priveza.coffeescale.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (tools/start.sh): sets Robolectric up as a phone, launches MainActivity, puts a weight
 * on the simulated scale, prints what the screen shows and saves its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Must come before the activity is built, since setup() runs onCreate through onResume;
        // true grants the scan, connect and fine-location permissions.
        Phone.setUp(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor moves the paused main looper's clock 4 s forward and runs every task due in that
        // span, so start-up work finishes before the weight arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        PrivezaScaleService.running.putWeight(18.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Title: " + main.getActionBar().getTitle());
        ListView drawer = main.findViewById(R.id.left_drawer);
        StringBuilder rows = new StringBuilder();
        // A separator goes before every row but the first, so rows A, B, C print as "A, B, C".
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            rows.append(i == 0 ? "" : ", ").append(drawer.getAdapter().getItem(i));
        }
        System.out.println("Drawer: " + rows);
        StringBuilder shown = new StringBuilder();
        // Starts at the content frame only, so title and drawer texts are not repeated in the
        // Screen line.
        texts(main.findViewById(R.id.content_frame), shown);
        System.out.println("Screen:" + shown);

        View root = main.getWindow().getDecorView();
        // Drawing real pixels depends on the NATIVE graphics mode set on the class; ARGB_8888
        // keeps full colour and alpha.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the test run's working directory; try-with-resources closes the
        // file even if compress throws, and PNG ignores the quality value.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Depth-first, parent before children in index order; a view that is not VISIBLE is skipped
     * with its whole subtree, and each text is added as " [text]", e.g. " [Tare] [0.0]".
     */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so blank fields add no "[]".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
