// Stand-in for Simple-Facebook's SimpleFacebook (old API), on top of the com.facebook sign-in stand-in.
package com.sromku.simple.fb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SimpleFacebook {
    private static final SimpleFacebook instance = new SimpleFacebook();

    public static SimpleFacebook getInstance() {
        return instance;
    }

    /** Reads the friends of the logged-in account; without a session it fails with a reason that says so. */
    public void getFriends(final OnFriendsListener listener) {
        listener.onThinking();
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object == null) {
                            listener.onFail("You are not logged in");
                            return;
                        }
                        try {
                            List<Profile> friends = new ArrayList<Profile>();
                            JSONArray data = object.getJSONObject("friends").getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                friends.add(new Profile(data.getJSONObject(i).getString("id")));
                            }
                            listener.onComplete(friends);
                        } catch (JSONException e) {
                            listener.onException(e);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "friends");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /** The stand-in account grants every permission: a new session starts and its token is handed back. */
    public void requestNewPermissions(Permission[] permissions, boolean showPublish, final OnNewPermissionsListener listener) {
        // The permissions and showPublish are ignored and this always succeeds without UI, whereas
        // the library asks the user through Facebook's dialog and can report a refusal through
        // onNotAcceptingPermissions.
        listener.onThinking();
        final AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), GraphRequest.ME);
        AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token.getToken());
            }
        });
    }
}
