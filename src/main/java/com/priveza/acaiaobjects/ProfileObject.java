/*
 * Reads a profile from a JSON reply, taking fields from its "result" object when present and
 * otherwise from the top level; missing keys give empty strings.
 */
package com.priveza.acaiaobjects;

import org.json.JSONObject;

/** A user's profile as the HTTP API's get_profile answers it. */
public class ProfileObject {
    public String userid;
    public String name;
    public String icon;
    public String location;
    public String website;
    public String adventurer;

    public ProfileObject(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        if (result == null) {
            result = json;
        }
        userid = result.optString("userid");
        name = result.optString("name");
        icon = result.optString("icon");
        if (!icon.equals("") && !icon.contains("://")) {
            icon = "http://" + icon;
        }
        location = result.optString("location");
        website = result.optString("website");
        adventurer = result.optString("adventurer");
    }
}
