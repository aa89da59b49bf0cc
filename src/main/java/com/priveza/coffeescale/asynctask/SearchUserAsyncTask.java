/*
 * Posts a name search and returns JsonHandler's parsed reply map. The matched profiles are kept in
 * a field that getFriendList exposes once the task has finished.
 */
package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.object.ProfileObject;
import com.priveza.coffeescale.utils.ServerAPI;

import java.util.HashMap;
import java.util.List;

/** Searches users by name: execute(token, text); the map has err_msg on failure. */
public class SearchUserAsyncTask extends AsyncTask<String, Void, HashMap<String, String>> {
    /**
     * This field is written on the background thread in doInBackground, so it only holds a result
     * after the task completes.
     */
    private List<ProfileObject> friendList;

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        String body;
        try {
            body = ApiPost.post(ServerAPI.CMD_SEARCH_USER, "usrtoken", params[0], "name", params[1]);
        } catch (Exception e) {
            // A failed request still goes through JsonHandler, with a null body.
            body = null;
        }
        JsonHandler jh = new JsonHandler(body, ServerAPI.CMD_SEARCH_USER);
        HashMap<String, String> result = jh.parse();
        friendList = jh.getFriendList();
        return result;
    }

    public List<ProfileObject> getFriendList() {
        return friendList;
    }
}
