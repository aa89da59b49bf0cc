// Stand-in for simplecropimage's CropImage: crops the image file at "image-path" to the centred aspectX:aspectY
// rectangle, without UI, writes it back and returns the path.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The SCALE extra is never read, and the centred crop is chosen without the user, unlike the
 * library's activity, which lets the user move and resize the crop box.
 */
public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    /** Longest side the image is decoded at, which keeps camera photos within memory. */
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        try {
            if (path != null && crop(path, getIntent().getIntExtra(ASPECT_X, 0), getIntent().getIntExtra(ASPECT_Y, 0))) {
                setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
            }
        } catch (IOException e) {
            Log.e("CropImage", "cannot crop " + path, e);
        }
        finish();
    }

    /** Without an aspect the whole image is kept. False when the file holds no image. */
    private static boolean crop(String path, int aspectX, int aspectY) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap image = BitmapFactory.decodeFile(path, options);
        if (image == null) {
            return false;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
                Math.max(width, 1), Math.max(height, 1));
        FileOutputStream out = new FileOutputStream(path);
        try {
            boolean png = path.toLowerCase().endsWith(".png");
            cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return true;
    }
}
