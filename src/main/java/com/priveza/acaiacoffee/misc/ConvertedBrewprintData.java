/*
 * Plain holder that pairs a finished plist weight document string with a JSON array of labelled
 * skip markers, both set once by the constructor.
 */
package com.priveza.acaiacoffee.misc;

import org.json.JSONArray;

// converted results from DirtyBrewprintHandler::convertToWeightXml()
public class ConvertedBrewprintData {
    public String rawFileWeight;
    public JSONArray skipData;

    public ConvertedBrewprintData(String converted_weight, JSONArray converted_skips){
        rawFileWeight = converted_weight;
        skipData = converted_skips;
    }
}
