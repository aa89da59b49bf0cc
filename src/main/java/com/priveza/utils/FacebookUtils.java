/*
 * Runs a Facebook login and then signs in to the app's own server with the Facebook identity.
 * login registers a result callback and drops any current token before starting the SDK login. On
 * success it stores the token and id in ProfilePreference and asks the Graph API for the profile.
 * loginWithFacebook then sends a timestamped, hashed request through LogInAsyncTask and saves the
 * server's answer in AccountPreference. The two static preference fields are set by login and read
 * by these callbacks, so login must run first. getFriends separately reads the friend ids visible
 * to the current token.
 */
package com.priveza.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.priveza.coffeescale.asynctask.LogInAsyncTask;
import com.priveza.coffeescale.asynctask.onLogInCompleted;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ProfilePreference;
import com.priveza.coffeescale.utils.EncodeUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {
    /**
     * Null until login runs; shared with the asynchronous callbacks that fire afterwards.
     */
    private static ProfilePreference profileSetting;
    private static AccountPreference accountSetting;

    /**
     * The callback fires only if the caller passes the activity's onActivityResult to the same
     * CallbackManager. context must be an Activity, because it is cast for the login call below.
     */
    public static void login(final Context context, final CallbackManager callbackManager, final LoginWithFacebookListener loginWithFacebookListener) {

        profileSetting = new ProfilePreference(context);
        accountSetting = new AccountPreference(context);

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("Success", "Login");

                profileSetting.setFacebookToken(loginResult.getAccessToken().getToken());
                profileSetting.setFacebookId(loginResult.getAccessToken().getUserId());
                profileSetting.setLinkedFacebook(true);

                // The profile callback ignores its json argument and passes the whole response on,
                // and loginWithFacebook reads the fields from it.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject json, GraphResponse response) {
                                loginWithFacebook(context, response, loginWithFacebookListener);
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email,first_name,last_name,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                loginWithFacebookListener.onFacebookLoginFailed("Login Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                loginWithFacebookListener.onFacebookLoginFailed("Login Error : " + error.getMessage());
            }
        });

        // Logging out any current token first makes every call run a full login and yield a fresh
        // token.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        LoginManager.getInstance().logInWithReadPermissions((Activity)context, Arrays.asList("user_friends", "email", "public_profile"));
    }

    private static void loginWithFacebook(final Context context, GraphResponse graphResponse, final LoginWithFacebookListener loginWithFacebookListener) {
        try {
            // Last and first names are joined with no space, so last "X" and first "Y" give "XY".
            // A missing field throws JSONException, caught below, and the listener is never
            // called.
            String newName = graphResponse.getJSONObject().getString("last_name") + graphResponse.getJSONObject().getString("first_name");
            profileSetting.setFacebookName(newName);
            // id and token are read back from the profile preferences just filled in onSuccess.
            String id = profileSetting.get("facebook_id");
            String token = profileSetting.get("facebook_token");
            // The timestamp uses day, month, year, hour, minute and second in the device time
            // zone. The secret is the MD5 of the token followed by that same string, so both are
            // sent from one Date value.
            SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyyyHHmmss");

            String date = dateformat.format(new Date());
            String secret = EncodeUtils.md5(token+date);
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "facebook");
            params.put("id", id);
            params.put("token", token);
            params.put("name", newName);
            params.put("timestamp", date);
            params.put("secret", secret);

            // A null result and a result with err_msg both report failure. Otherwise the account
            // fields are saved and success is reported.
            LogInAsyncTask logInAsyncTask = new LogInAsyncTask(new onLogInCompleted() {
                @Override
                public void onTaskCompleted(HashMap<String, String> result) {
                    if (result == null) {
                        loginWithFacebookListener.onFacebookLoginFailed("Login Priveza Failed : no result");
                    } else if (result.get("err_msg") == null) {
                        accountSetting.setLoginType("facebook");
                        accountSetting.setId(result.get("facebook_id"));
                        accountSetting.setUserId(result.get("userid"));
                        accountSetting.setPhoto(result.get("photo"));
                        accountSetting.setIcon(result.get("icon"));
                        accountSetting.setToken(result.get("usrtoken"));
                        accountSetting.setName(result.get("name"));
                        // Crashlytics is set only after the account fields are stored, because it
                        // reads them from AccountPreference.
                        CrashlyticsUtil.setCrashlytics(context);
                        loginWithFacebookListener.onFacebookLoginSuccess();
                    } else {
                        loginWithFacebookListener.onFacebookLoginFailed("Login Priveza Failed : " + result.get("err_msg"));
                    }
                }
            }, params);
            logInAsyncTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the current access token, so a login must have happened earlier. A null response
     * object, a missing friends field or a JSON error all end in getFriendsComplete with an empty
     * or partial list, never in getFriendsFailed.
     */
    public static void getFriends(Context context, CallbackManager callbackManager, GetFriendsListener getFriendsListener) {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        List<String> friendIds = new ArrayList<>();
                        if (object != null) {
                            try {
                                if (object.has("friends")) {
                                    JSONArray friendsArray = object.getJSONObject("friends").getJSONArray("data");
                                    for (int i = 0; i < friendsArray.length(); i++) {
                                        friendIds.add(friendsArray.getJSONObject(i).getString("id"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        getFriendsListener.getFriendsComplete(friendIds);
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "friends");

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Outcome of login: success after the server sign-in is stored, or failure with a readable
     * reason.
     */
    public interface LoginWithFacebookListener {
        void onFacebookLoginSuccess();
        void onFacebookLoginFailed(String error);
    }

    public interface GetFriendsListener {
        void getFriendsComplete(List<String> friends);
        void getFriendsFailed(String error);
    }

}
