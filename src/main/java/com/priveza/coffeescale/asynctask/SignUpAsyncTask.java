package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.utils.ServerAPI;

import java.util.HashMap;

/** Registers an e-mail account; execute(email, password, name). The result is never null. */
public class SignUpAsyncTask extends AsyncTask<String, Void, HashMap<String, String>> {
    private final onSignUpCompleted callback;

    public SignUpAsyncTask(onSignUpCompleted callback) {
        this.callback = callback;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        return post(ServerAPI.CMD_EMAIL_REGISTER, "email", params[0], "password", params[1], "name", params[2]);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        callback.onTaskCompleted(result);
    }

    /** Posts the form (key, value, ...) to the command and parses the reply; a failed request gives err_msg. */
    public static HashMap<String, String> post(String cmd, String... form) {
        try {
            return new JsonHandler(ApiPost.post(cmd, form), cmd).parse();
        } catch (Exception e) {
            HashMap<String, String> err = new HashMap<String, String>();
            err.put("err_msg", String.valueOf(e.getMessage()));
            return err;
        }
    }
}
