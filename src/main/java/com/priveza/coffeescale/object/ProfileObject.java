package com.priveza.coffeescale.object;

/** A user found by a search of the app's HTTP API. */
public class ProfileObject {
    public String id;
    public String icon;
    public String adventurer;
    public String name;

    public ProfileObject(String userid, String icon, String adventurer, String name) {
        this.id = userid;
        this.icon = icon;
        this.adventurer = adventurer;
        this.name = name;
    }
}
