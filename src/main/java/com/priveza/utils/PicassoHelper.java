/*
 * Loads an image path into an ImageView through Picasso, with placeholder and error drawables, and
 * shows the placeholder directly for a null or empty path.
 */
package com.priveza.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoHelper {
    public static void PicassoLoadTo(Context context, String imagePath, int resHolder, int resError, ImageView img){
        try {
            // Null and empty paths bypass Picasso, which rejects an empty path, and show the
            // placeholder immediately.
            if (imagePath == null) {
                img.setImageResource(resHolder);
                return;
            }
            if(!imagePath.isEmpty()) {
                Picasso.with(context)
                        .load(imagePath)
                        .placeholder(resHolder)
                        .error(resError)
                        .into(img);
            } else {
                img.setImageResource(resHolder);
            }
        }catch(Exception e){
            Log.v("PicassoHelper", "set picture error");
        }
    }
}
