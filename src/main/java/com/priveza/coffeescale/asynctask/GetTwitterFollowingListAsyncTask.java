/*
 * Fetches the ids a Twitter user follows with a plain GET to friends/ids.json under
 * Constants.twitter_url. It reads the whole body into memory and lets JsonHandler turn it into a
 * list of id strings for the callback.
 */
package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** The ids a Twitter user follows (Twitter's friends/ids at Constants.twitter_url): execute(twitterUserId); null on failure. */
public class GetTwitterFollowingListAsyncTask extends AsyncTask<String, Void, ArrayList<String>> {
    private final onGetTwitterFollowingListCompleted callback;

    public GetTwitterFollowingListAsyncTask(onGetTwitterFollowingListCompleted callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        // params[0] is appended without URL encoding. Any exception, whether from the network or
        // from parsing, makes the task return null.
        try (InputStream in = new URL(Constants.twitter_url + "friends/ids.json?user_id=" + params[0]).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return new JsonHandler().getTwitterFollowerIdList(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> ids) {
        // The callback runs on the UI thread and must accept null, which stands for any failure.
        callback.onTaskCompleted(ids);
    }
}
