/*
 * Reads and writes the app's social-login state in the default SharedPreferences: Facebook and
 * Twitter ids, names, tokens and linked flags. Every getter falls back to an empty string or false
 * when the key is absent. Every setter commits at once, so a later read, even from another
 * instance, sees the new value. Some getters and setters pass key literals that equal the
 * constants below, so both forms reach the same stored entry.
 */
package com.priveza.coffeescale.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priveza.coffeescale.utils.ApplicationUtils;

public class ProfilePreference {
    /**
     * These strings are the keys already stored on the device. Changing one would hide the values
     * saved under the old key.
     */
    public static final String EMAIL_SECRET = "email_secrect";
    public static final String FACEBOOK_TOKEN_SECRET = "facebook_token_secrect";
    public static final String FACEBOOK_NAME = "facebook_name";
    public static final String FACEBOOK_TOKEN = "facebook_token";
    public static final String FIXED_WOODNECK = "fixed_woodneck";
    public static final String FacebookID = "facebook_id";
    public static final String LINKED_FACEBOOK = "linked_facebook";
    public static final String LINKED_TWITTER = "linked_twitter";
    public static final String MIGRATOR = "migrator";
    public static final String TAG = "ProfilePreference";
    public static final String TWITTER_NAME = "twitter_name";
    public static final String TWITTER_TOKEN = "twitter_token";
    public static final String TWITTER_TOKEN_SECRET = "twitter_token_secrect";
    public static final String TwitterID = "twitter_id";
    private SharedPreferences settings;

    /**
     * Uses the application context, so this object does not keep the passed activity alive. Any
     * context from the same app reaches the same preference file.
     */
    public ProfilePreference(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * "facebook_token" is the same key as FACEBOOK_TOKEN, so get(FACEBOOK_TOKEN) returns this
     * value too.
     */
    public String getFacebookToken() {
        return settings.getString("facebook_token", "");
    }

    public String getTwitterToken() {
        return settings.getString("twitter_token", "");
    }

    public String getTwitterSecretToken() {
        return settings.getString("twitter_token_secrect", "");
    }

    public String getFacebookId() {
        return settings.getString("facebook_id", "");
    }

    public String getTwitterId() {
        return settings.getString("twitter_id", "");
    }

    public void setFacebookToken(String token) {
        set("facebook_token", token);
    }

    public void setTwitterToken(String token) {
        set("twitter_token", token);
    }

    public void setTwitterSecretToken(String token) {
        set("twitter_token_secrect", token);
    }

    public void setFacebookId(String id) {
        set("facebook_id", id);
    }

    public void setTwitterId(String id) {
        set("twitter_id", id);
    }

    public String getFacebookName() {
        return get(FACEBOOK_NAME);
    }

    public void setFacebookName(String name) {
        set(FACEBOOK_NAME, name);
    }

    public String getTwitterName() {
        return get(TWITTER_NAME);
    }

    public void setTwitterName(String name) {
        set(TWITTER_NAME, name);
    }

    public void setLinkedFacebook(boolean val) {
        setBoolean(LINKED_FACEBOOK, val);
    }

    public boolean getLinkedFacebook() {
        return getBoolean(LINKED_FACEBOOK);
    }

    public void setLinkedTwitter(boolean val) {
        setBoolean(LINKED_TWITTER, val);
    }

    public boolean getLinkedTwitter() {
        return getBoolean(LINKED_TWITTER);
    }

    /**
     * Returns "" both when the key is missing and when an empty string was stored; callers cannot
     * tell the two apart.
     */
    public String get(String key) {
        return this.settings.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return this.settings.getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning, so each call costs a disk write.
     */
    public void setBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * One edit and commit per key. Setting several keys in a row is not atomic, and a failure
     * part-way leaves the earlier keys saved.
     */
    public void set(String key, String val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * Logs ids and names in full and the linked flags as true or false, grouped by Facebook and
     * then Twitter.
     */
    public void printData() {
        ApplicationUtils.logcat(TAG, "Profile preference Data");
        ApplicationUtils.logcat(TAG, "facebook_id " + get("facebook_id"));
        ApplicationUtils.logcat(TAG, "facebook_name " + get(FACEBOOK_NAME));
        // tokens are only reported as set or not set
        ApplicationUtils.logcat(TAG, "facebook_token " + (get("facebook_token").isEmpty() ? "" : "<hidden>"));
        ApplicationUtils.logcat(TAG, "facebook_token_secrect " + (get("facebook_token_secrect").isEmpty() ? "" : "<hidden>"));
        ApplicationUtils.logcat(TAG, "linked_facebook " + getBoolean(LINKED_FACEBOOK));
        ApplicationUtils.logcat(TAG, "-------------------------------------");
        ApplicationUtils.logcat(TAG, "twitter_id " + get("twitter_id"));
        ApplicationUtils.logcat(TAG, "twitter_name " + get(TWITTER_NAME));
        ApplicationUtils.logcat(TAG, "twitter_token " + (get("twitter_token").isEmpty() ? "" : "<hidden>"));
        ApplicationUtils.logcat(TAG, "twitter_token_secrect " + (get("twitter_token_secrect").isEmpty() ? "" : "<hidden>"));
        ApplicationUtils.logcat(TAG, "linked_twitter " + getBoolean(LINKED_TWITTER));
    }
}
