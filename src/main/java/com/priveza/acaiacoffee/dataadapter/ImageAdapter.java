/*
 * Loads a brewprint photo into an ImageView with Picasso, from a URL when the path carries the
 * remote prefix and from a local file otherwise.
 */
package com.priveza.acaiacoffee.dataadapter;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageAdapter {
    private static final String REMOTE_HEADER = "remote:";

    /** Marks a stored photo path as a server URL that is not downloaded yet. */
    public static String add_remote_header() {
        return REMOTE_HEADER;
    }

    public static void displayBrewprintPhotoImageIntoImageviewNoPreview(Context context, String path, ImageView imageView) {
        // Example: the prefix followed by a URL loads that URL with the prefix cut off, while a
        // plain file path is read from disk; a null path throws.
        if (path.startsWith(REMOTE_HEADER)) {
            Picasso.with(context).load(path.substring(REMOTE_HEADER.length())).into(imageView);
        } else {
            Picasso.with(context).load(new File(path)).into(imageView);
        }
    }
}
