package com.priveza.coffeescale.db;

/** A row of the "scale" table: a scale's MAC id and the name the user gave it. */
public class ScaleInfo {
    public String scale_mac_id;
    public String scale_name;

    public ScaleInfo(String scale_mac_id, String scale_name) {
        this.scale_mac_id = scale_mac_id;
        this.scale_name = scale_name;
    }
}
