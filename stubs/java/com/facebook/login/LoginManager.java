// Stand-in for the Facebook SDK's LoginManager: logs the stand-in account in with a new token, no UI or network.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setCallback(callback);
        this.callbackManager = callbackManager;
    }

    /** The stand-in account accepts every permission; the result reaches the registered callback on the main thread. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), GraphRequest.ME);
        AccessToken.setCurrentAccessToken(token);
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager != null && manager.getCallback() != null) {
                    manager.getCallback().onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
