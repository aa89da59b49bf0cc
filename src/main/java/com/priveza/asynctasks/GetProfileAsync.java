/*
 * Fetches one user's profile off the UI thread and hands it to a callback. doInBackground sends a
 * POST that carries the target user id and token in the URL query string, and returns the response
 * body as text. It returns null when there is no entity or when an I/O, parse or encoding error is
 * caught. onPostExecute then runs on the UI thread, parses that text as JSON and passes either a
 * ProfileObject or null to the callback given at construction.
 */
package com.priveza.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.ServerAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetProfileAsync extends AsyncTask<String, Void, String> {
    public static final String TAG = "GetProfileAsync";
    /**
     * Set only by the constructor and called once per run on both branches of onPostExecute, so it
     * must not be null.
     */
    onGetProfileCompleted onGetProfileCompletedTask = null;

    public GetProfileAsync(onGetProfileCompleted callback) {
        onGetProfileCompletedTask = callback;
    }

    @Override
    protected void onPostExecute(String result) {
        JSONObject json_data = null;
        // A null result from doInBackground also fails here, so the callback receives null for
        // network and parse failures alike.
        try {
            json_data = new JSONObject(result);
        } catch (Exception e) {
            Log.i(TAG, "Parse result failed!");
            json_data = null;
        }

        if (json_data != null) {
            onGetProfileCompletedTask.onTaskCompleted(
                    new ProfileObject(json_data));
        } else {
            onGetProfileCompletedTask.onTaskCompleted(null);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;

        HttpClient httpclient = new DefaultHttpClient();
        String url = Constants.url + ServerAPI.CMD_GET_PROFILE;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target_userid", params[0]));
        nameValuePairs.add(new BasicNameValuePair("usrtoken", params[1]));

        try {
            // Form-encodes names and values, so a value with spaces or ampersands arrives intact;
            // for example "a b" becomes "a+b".
            String query = URLEncodedUtils.format(nameValuePairs, "UTF-8");
            url = url + "?" + query;

            HttpPost httppost = new HttpPost(url);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Every line, the last one included, gets a trailing newline, which the JSON
                    // parser treats as whitespace.
                    sb.append(line + "\n");
                }
                result = sb.toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and after every caught error, releasing the client's connections;
            // each call builds its own client.
            httpclient.getConnectionManager().shutdown();
        }

        return result;
    }
}
