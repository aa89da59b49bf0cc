package com.priveza.acaiacoffee.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priveza.coffeescale.utils.ApplicationUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/** The small copy of a photo that lists and the feed show. */
public class ThumbnailHelper {
    private static final String TAG = "ThumbnailHelper";
    private static final int WIDTH = 200;

    /** Writes the JPEG at srcPath scaled to 200 px wide (never enlarged) as a JPEG at dstPath. */
    public static void saveThumbNail(String srcPath, String dstPath) {
        Bitmap src = BitmapFactory.decodeFile(srcPath);
        if (src == null) {
            ApplicationUtils.logError(TAG, "cannot read " + srcPath);
            return;
        }
        int width = Math.min(WIDTH, src.getWidth());
        int height = Math.max(1, Math.round((float) src.getHeight() * width / src.getWidth()));
        Bitmap thumb = Bitmap.createScaledBitmap(src, width, height, true);
        try (FileOutputStream out = new FileOutputStream(dstPath)) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            ApplicationUtils.logError(TAG, e.getMessage());
        }
    }
}
