/*
 * Follows, unfollows and lists followed users through Parse "Activity" rows, plus one HTTP profile
 * fetch per followed user. Each public constructor stores a single callback, and only the
 * operation that reports to it can be used, since the other callback fields stay null. The query
 * from follows(), filtered on type and fromUser, is the base for all three operations. Follow and
 * unfollow use Parse background calls, while the list runs on its own thread and posts its result
 * to the main looper.
 */
package com.priveza.acaiauseractivity;

import android.os.Handler;
import android.os.Looper;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.ServerAPI;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Follow rows in the Parse class "Activity": {type:"follow", fromUser, toUser}, user ids as strings. */
public class UserFollowHelper {
    /**
     * Only one of these three callbacks is set, by whichever public constructor was used; the
     * others stay null.
     */
    private onUserFollowSucceed followCallback;
    private onUserUnfollowSucceed unfollowCallback;
    private onUserFollowObjectsDownloadCompleted listCallback;
    /**
     * The current user's id, written as fromUser in every query and every saved row.
     */
    private final String myUserId;
    /**
     * Sent to the profile API as usrtoken with each profile request.
     */
    private final String token;

    public UserFollowHelper(onUserFollowSucceed callback, String myUserId, String token) {
        this(myUserId, token);
        followCallback = callback;
    }

    public UserFollowHelper(onUserUnfollowSucceed callback, String myUserId, String token) {
        this(myUserId, token);
        unfollowCallback = callback;
    }

    public UserFollowHelper(onUserFollowObjectsDownloadCompleted callback, String myUserId, String token) {
        this(myUserId, token);
        listCallback = callback;
    }

    /**
     * The public constructors go through this(...), so both final fields are set before the
     * callback field.
     */
    private UserFollowHelper(String myUserId, String token) {
        this.myUserId = myUserId;
        this.token = token;
    }

    /**
     * Each call builds a new query, so callers can add conditions such as toUser without affecting
     * one another.
     */
    private ParseQuery<ParseObject> follows() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
        query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_follow);
        query.whereEqualTo("fromUser", myUserId);
        return query;
    }

    /** Saves the follow row unless one exists already. */
    public void followUser(final String targetUserId) {
        ParseQuery<ParseObject> query = follows();
        query.whereEqualTo("toUser", targetUserId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A failed lookup reports false; an existing follow row reports true without
                // saving another, so following twice still leaves one row.
                if (e != null || !list.isEmpty()) {
                    followCallback.taskCompleted(e == null);
                    return;
                }
                ParseObject row = new ParseObject("Activity");
                row.put(UserActivity.type.field_name, UserActivity.type.field_val_follow);
                row.put("fromUser", myUserId);
                row.put("toUser", targetUserId);
                row.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Reports whether the new row was saved.
                        followCallback.taskCompleted(e == null);
                    }
                });
            }
        });
    }

    public void unFollowUser(String targetUserId) {
        ParseQuery<ParseObject> query = follows();
        query.whereEqualTo("toUser", targetUserId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // When the lookup fails, nothing is deleted.
                if (e != null) {
                    unfollowCallback.taskCompleted(false);
                    return;
                }
                // Deletes every matching row, so duplicate follow rows are all removed together.
                ParseObject.deleteAllInBackground(list, new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        unfollowCallback.taskCompleted(e == null);
                    }
                });
            }
        });
    }

    /** The followed users with their profiles from the HTTP API; the callback runs on the UI thread. */
    public void getListOfUserFollowObjectInBackground() {
        // The blocking find() and the HTTP calls run on this new thread, off the UI thread.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<UserFollowObject> result = new ArrayList<>();
                // Any failure ends the loop, and the users gathered so far are still delivered;
                // for example, if the third profile fails, the list holds two.
                try {
                    for (ParseObject row : follows().find()) {
                        UserFollowObject u = new UserFollowObject();
                        // A row without toUser throws a NullPointerException here, which the catch
                        // below handles by ending the loop.
                        u.userid = row.get("toUser").toString();
                        u.profileObject = getProfile(u.userid);
                        result.add(u);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posting to the main looper makes the callback run on the UI thread even when the
                // result is empty.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listCallback.taskComplete(result);
                    }
                });
            }
        }.start();
    }

    private ProfileObject getProfile(String userid) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST with the form body written below.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.url + ServerAPI.CMD_GET_PROFILE).openConnection();
        c.setDoOutput(true);
        // Both values are URL-encoded as UTF-8, so characters such as & or = cannot split the form
        // fields.
        c.getOutputStream().write(("target_userid=" + URLEncoder.encode(userid, "UTF-8") + "&usrtoken="
                + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Reads the body in 4096-byte chunks until the stream ends; an error status makes
        // getInputStream throw, and the caller's catch handles it.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        // ProfileObject accepts the reply whether its fields sit inside "result" or at the top
        // level.
        return new ProfileObject(new JSONObject(body.toString("UTF-8")));
    }
}
