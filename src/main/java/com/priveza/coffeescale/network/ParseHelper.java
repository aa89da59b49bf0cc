/*
 * Copies the server URLs into Constants and sets up the Parse SDK from string resources, once per
 * process. init is synchronized and guarded by a static flag, so repeated calls do nothing.
 */
package com.priveza.coffeescale.network;

import android.content.Context;

import com.parse.Parse;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.Constants;

/** Points the app at its two backends, read from settings: the Parse server and the HTTP API. */
public class ParseHelper {
    private static boolean initialized = false;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        // Uses the application context so that no activity is held by the Parse configuration.
        Context app = context.getApplicationContext();
        Constants.url = app.getString(R.string.server_url);
        Constants.twitter_url = app.getString(R.string.twitter_api_url);
        Parse.initialize(new Parse.Configuration.Builder(app)
                .applicationId(app.getString(R.string.parse_app_id))
                .clientKey(app.getString(R.string.parse_client_key))
                .server(app.getString(R.string.parse_server_url))
                .build());
        initialized = true;
    }
}
