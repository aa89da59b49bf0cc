package com.priveza.coffeescale.object;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** The user ids the account follows, kept in AccountPreference as one JSON array string. */
public class ParseHandler {

    /** The stored string back to a list; "" or a damaged value gives an empty list. */
    public static ArrayList<String> getFollowingList(String stored) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    public static String setFollowingString(ArrayList<String> list) {
        return new JSONArray(list).toString();
    }
}
