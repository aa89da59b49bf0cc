// Stand-in for the Facebook SDK's CallbackManager: holds the callback that a log-in reports to.
package com.facebook;

import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> callback;

    public FacebookCallback<LoginResult> getCallback() {
        return callback;
    }

    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
