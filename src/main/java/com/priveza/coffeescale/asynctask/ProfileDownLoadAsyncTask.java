/*
 * Opens the URL stream in the background, decodes it with BitmapFactory, and hands the bitmap to
 * the callback on the UI thread.
 */
package com.priveza.coffeescale.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/** Downloads one image: execute(url); the callback gets null on failure. */
public class ProfileDownLoadAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private final onProfileDownLoadCompleted callback;

    public ProfileDownLoadAsyncTask(onProfileDownLoadCompleted callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            // decodeStream itself returns null for data it cannot decode, so null reaches the
            // callback for unreadable images as well as for network errors.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onTaskCompleted(bitmap);
    }
}
