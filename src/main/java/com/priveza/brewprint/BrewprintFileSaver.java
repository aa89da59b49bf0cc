/*
 * Writes a byte array to a file on a new thread, then runs the stored callback on the main looper.
 */
package com.priveza.brewprint;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/** Writes downloaded brewprint files off the UI thread, then calls back on the UI thread. */
public class BrewprintFileSaver {
    private final OnSaveBrewprintFilesCompleted callback;

    public BrewprintFileSaver(OnSaveBrewprintFilesCompleted callback) {
        this.callback = callback;
    }

    public void saveInBackground(final File file, final byte[] data) {
        // Each call starts its own thread, so two saves to the same file run in no fixed order.
        new Thread() {
            @Override
            public void run() {
                // try-with-resources closes the stream even when write throws.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (Exception e) {
                    // A write failure is only printed; the callback still runs, so it cannot tell
                    // success from failure.
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.completedSavingFile();
                    }
                });
            }
        }.start();
    }
}
