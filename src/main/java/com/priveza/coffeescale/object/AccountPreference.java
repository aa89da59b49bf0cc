/*
 * Wraps the "account" SharedPreferences file. Every string getter and setter goes through get and
 * set, which read with an empty-string default and write with a synchronous commit. Bought
 * products are kept as a string set, and clear removes all keys at once.
 */
package com.priveza.coffeescale.object;

import android.content.Context;
import android.content.SharedPreferences;

import com.priveza.coffeescale.utils.ApplicationUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The logged-in account: login type ("" when logged out, "email", "facebook" or "twitter"), the
 * app server's user id and token, name, photo and icon, and the followings. Unset values read as "".
 */
public class AccountPreference {
    public static final String PREF_NAME = "account";
    public static final String TAG = "AccountPreference";
    public static final String TYPE = "type";
    public static final String TOKEN = "token";
    public static final String USERID = "userid";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PHOTO = "photo";
    public static final String ICON = "icon";
    public static final String FOLLOWING = "following";
    public static final String FOLLOWING_LIST = "following_list";
    public static final String BOUGHT_PRODUCTS = "bought_products";
    private SharedPreferences settings;

    public AccountPreference(Context context) {
        // Mode 0 is MODE_PRIVATE. Using the application context lets instances outlive the
        // activity that created them.
        this.settings = context.getApplicationContext().getSharedPreferences(PREF_NAME, 0);
    }

    public String get(String key) {
        return this.settings.getString(key, "");
    }

    public void set(String key, String value) {
        // commit() writes synchronously on the calling thread, so a read right after set sees the
        // new value.
        this.settings.edit().putString(key, value).commit();
    }

    public String getLoginType() { return get(TYPE); }

    public void setLoginType(String type) { set(TYPE, type); }

    public String getToken() { return get(TOKEN); }

    public void setToken(String token) { set(TOKEN, token); }

    public String getUserId() { return get(USERID); }

    public void setUserId(String userid) { set(USERID, userid); }

    public String getId() { return get(ID); }

    public void setId(String id) { set(ID, id); }

    public String getName() { return get(NAME); }

    public void setName(String name) { set(NAME, name); }

    public void setPhoto(String photo) { set(PHOTO, photo); }

    public void setIcon(String icon) { set(ICON, icon); }

    public String getFollowing() { return get(FOLLOWING); }

    public void setFollowing(String following) { set(FOLLOWING, following); }

    public String getFollowingList() { return get(FOLLOWING_LIST); }

    public void setFollowingList(String list) { set(FOLLOWING_LIST, list); }

    public void addBoughtProduct(String feature) {
        // Copies the returned set before adding to it, because SharedPreferences forbids changing
        // the instance that getStringSet returns. Adding a feature already present leaves the set
        // unchanged.
        Set<String> products = new HashSet<String>(this.settings.getStringSet(BOUGHT_PRODUCTS, new HashSet<String>()));
        products.add(feature);
        this.settings.edit().putStringSet(BOUGHT_PRODUCTS, products).commit();
    }

    /** Logs out: every value is removed, so getLoginType() reads "" again. */
    public void clear() {
        this.settings.edit().clear().commit();
    }

    public void printData() {
        // Only the type, user id and name are logged; the token is left out.
        ApplicationUtils.logcat(TAG, "type " + getLoginType() + " userid " + getUserId() + " name " + getName());
    }
}
