package com.priveza.brewprint;

import com.parse.ParseObject;

import java.util.ArrayList;

/** A brewprint row of the Parse backend with its weight samples and step plans. */
public class BrewprintObject {
    public ParseObject brewprintParseObject;
    public ArrayList<Double> weightList = new ArrayList<Double>();
    public ArrayList<BrewprintPlan> planList = new ArrayList<BrewprintPlan>();
    public String photo_on_local_path;
    public String small_photo_on_local_path;
    public boolean if_update_like;
    public int new_like;

    public BrewprintObject(ParseObject brewprintParseObject) {
        this.brewprintParseObject = brewprintParseObject;
    }
}
