/*
 * Posts the id list held by the task to the search-friend command through ApiPost. The reply is
 * parsed with JsonHandler, and the matched profiles, or null, go to the callback on the UI thread.
 */
package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.object.ProfileObject;
import com.priveza.coffeescale.utils.ServerAPI;

import java.util.ArrayList;
import java.util.List;

/** Finds app users among ids or e-mails: execute(token, type) with type "1" Twitter, "2" Facebook, "3" e-mails. */
public class SearchFriendsAsyncTask extends AsyncTask<String, Void, List<ProfileObject>> {
    private final ArrayList<String> ids;
    private final onSearchFriendCompleted callback;

    public SearchFriendsAsyncTask(ArrayList<String> ids, onSearchFriendCompleted callback) {
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    protected List<ProfileObject> doInBackground(String... params) {
        try {
            // All ids travel in one field joined by "<br>". For example, [12, 34] is sent as
            // "12<br>34". A null list sends an empty field.
            String body = ApiPost.post(ServerAPI.CMD_SEARCH_FRIEND, "usrtoken", params[0], "type", params[1],
                    "list", ids == null ? "" : TextUtils.join("<br>", ids));
            JsonHandler jh = new JsonHandler(body, ServerAPI.CMD_SEARCH_FRIEND);
            // The reply is parsed first to check for err_msg. Only a reply without it returns the
            // friend list. An error reply or any exception gives null.
            return jh.parse().get("err_msg") == null ? jh.getFriendList() : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<ProfileObject> result) {
        callback.onTaskCompleted(result);
    }
}
