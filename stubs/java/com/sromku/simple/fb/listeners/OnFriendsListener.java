// Stand-in for Simple-Facebook's OnFriendsListener (old API).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public abstract class OnFriendsListener {
    public void onThinking() {
    }

    public abstract void onComplete(List<Profile> response);

    public abstract void onFail(String reason);

    public abstract void onException(Throwable throwable);
}
