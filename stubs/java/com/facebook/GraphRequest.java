// Stand-in for the Facebook SDK's GraphRequest: answers the "me" request from the stand-in service's own accounts.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** Id of the stand-in account that logs in; the other accounts are its friends. */
    public static final String ME = "100000000000001";
    /**
     * These fixed accounts answer every request here, with no network, where the SDK sends the
     * request to the Graph API.
     */
    private static final String[][] ACCOUNTS = {
            {ME, "Robin", "Stand-in", "robin@example.com", "female"},
            {"100000000000002", "Alex", "Stand-in", "alex@example.com", "male"},
            {"100000000000003", "Sam", "Stand-in", "sam@example.com", "female"}};
    private static final String[] FIELDS = {"id", "first_name", "last_name", "email", "gender"};

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the SDK does; an unknown or logged-out token gets no object. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    json = me();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(json, new GraphResponse(json));
            }
        });
    }

    private JSONObject me() throws JSONException {
        AccessToken current = AccessToken.getCurrentAccessToken();
        // An unknown or logged-out token yields a null object here with no error attached, where
        // the SDK reports the failure as an error on the GraphResponse.
        if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken())) {
            return null;
        }
        String[] me = account(accessToken.getUserId());
        if (me == null) {
            return null;
        }
        JSONObject json = new JSONObject().put("id", me[0]);
        String fields = parameters.getString("fields", "");
        for (String field : fields.split(",")) {
            field = field.trim();
            for (int i = 1; i < FIELDS.length; i++) {
                if (FIELDS[i].equals(field)) {
                    json.put(field, me[i]);
                }
            }
            if (field.equals("friends")) {
                JSONArray data = new JSONArray();
                for (String[] account : ACCOUNTS) {
                    if (account != me) {
                        data.put(new JSONObject().put("id", account[0]).put("name", account[1] + " " + account[2]));
                    }
                }
                json.put("friends", new JSONObject().put("data", data));
            }
        }
        return json;
    }

    private static String[] account(String id) {
        for (String[] account : ACCOUNTS) {
            if (account[0].equals(id)) {
                return account;
            }
        }
        return null;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
