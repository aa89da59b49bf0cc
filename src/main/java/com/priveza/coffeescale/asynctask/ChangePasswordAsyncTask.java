/*
 * Runs a change-password request off the UI thread by passing three map entries to
 * SignUpAsyncTask.post. The parsed reply map is then delivered to the callback on the UI thread.
 */
package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.utils.ServerAPI;

import java.util.HashMap;

/** Posts usrtoken, old_password and new_password of the map; the callback always gets a map. */
public class ChangePasswordAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {
    private final OnChangePasswordCompleted callback;
    private final HashMap<String, String> map;

    public ChangePasswordAsyncTask(OnChangePasswordCompleted callback, HashMap<String, String> map) {
        this.callback = callback;
        this.map = map;
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... params) {
        // A missing map entry makes form encoding throw. SignUpAsyncTask.post catches that and
        // returns an err_msg map, so the task does not crash.
        return SignUpAsyncTask.post(ServerAPI.CMD_CHANGE_PW, "usrtoken", map.get("usrtoken"),
                "old_password", map.get("old_password"), "new_password", map.get("new_password"));
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        callback.onTaskCompleted(result);
    }
}
