package com.priveza.utils;

import com.priveza.coffeescale.brewingtool.PictureHelper;

import java.io.File;

/** Local files of a brewprint's photos, named by the brewprint's uuid in the app's picture folder. */
public class ImagePathFactory {

    public static File getBrewprintOutputMediaFile(String uuid) {
        return new File(PictureHelper.getOutputMediaFile(), uuid + ".jpg");
    }

    public static File getBrewprintOutputSmallMediaFile(String uuid) {
        return new File(PictureHelper.getOutputMediaFile(), uuid + "_thumb.jpg");
    }
}
