/*
 * Receives the downloaded bitmap, or null when downloading or decoding failed.
 */
package com.priveza.coffeescale.asynctask;

import android.graphics.Bitmap;

public interface onProfileDownLoadCompleted {
    void onTaskCompleted(Bitmap bitmap);
}
