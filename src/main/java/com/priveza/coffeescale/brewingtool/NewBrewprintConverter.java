package com.priveza.coffeescale.brewingtool;

import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;

/** Recorded brew rows to the plist weight file that the brewprint parsers read. */
public class NewBrewprintConverter {

    public static String convertToWeightXml(String rows) {
        return DirtyBrewprintHandler.convertToWeightXml(rows).rawFileWeight;
    }
}
