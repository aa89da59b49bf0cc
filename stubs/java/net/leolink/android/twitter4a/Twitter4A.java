// Stand-in for Twitter4A: logs a stand-in Twitter account in with a new token and secret, no UI or network.
package net.leolink.android.twitter4a;

import android.app.Activity;

import java.util.UUID;

public abstract class Twitter4A {
    /** User id of the stand-in Twitter account. */
    public static final long USER_ID = 2000000001L;
    private final Activity activity;
    private String token;
    private String tokenSecret;
    private long userID;

    public Twitter4A(Activity activity, String consumerKey, String consumerSecret) {
        this.activity = activity;
    }

    /** Starts a session for the stand-in account and reports it to loginCallback on the main thread. */
    public void login() {
        token = USER_ID + "-" + UUID.randomUUID().toString().replace("-", "");
        tokenSecret = UUID.randomUUID().toString().replace("-", "");
        userID = USER_ID;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginCallback();
            }
        });
    }

    protected abstract void loginCallback();

    protected abstract void logoutCallback();

    public long getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
