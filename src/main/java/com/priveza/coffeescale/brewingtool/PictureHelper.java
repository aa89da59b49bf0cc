package com.priveza.coffeescale.brewingtool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.priveza.coffeescale.utils.ApplicationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's picture folder, CoffeeScale/ on external storage (the FileProvider's external-path),
 * and the photos and share images kept in it.
 */
public class PictureHelper {
    private static final String TAG = "PictureHelper";
    private static final String FOLDER = "CoffeeScale";

    /** The picture folder, made if missing. */
    public static File getOutputMediaFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs())
            ApplicationUtils.logError(TAG, "cannot make " + dir);
        return dir;
    }

    /** The file name + ext in the picture folder, the same file for the same name; null without a folder. */
    public static File createImageFile(Context context, String name, String ext) {
        File dir = getOutputMediaFile();
        return dir.isDirectory() ? new File(dir, name + ext) : null;
    }

    public static String getShareName(String stamp) {
        return "share_" + stamp;
    }

    public static String getShareGraphName(String stamp) {
        return "share_graph_" + stamp;
    }

    public static void saveShareImage(Context context, Bitmap bitmap, String stamp) {
        save(createImageFile(context, getShareName(stamp), ".jpg"), bitmap);
    }

    public static void saveShareGraph(Context context, Bitmap bitmap, String stamp) {
        save(createImageFile(context, getShareGraphName(stamp), ".jpg"), bitmap);
    }

    private static void save(File file, Bitmap bitmap) {
        if (file == null || bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            ApplicationUtils.logError(TAG, e.getMessage());
        }
    }
}
