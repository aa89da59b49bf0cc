package com.priveza.coffeescale.utils;

public class Constants {
    public static final int GRAM = 0;
    public static final int OUNCE = 1;
    public static final String facebook = "facebook";
    public static final String twitter = "twitter";
    /** User id of the app's own account, followed for a user who follows nobody; it cannot be unfollowed. */
    public static final String priveza_id = "official";
    /** Consumer key and secret of the app's Twitter registration (the sign-in is a local stand-in). */
    public static final String TWITTER_KEY = "coffeescale-twitter-key";
    public static final String TWITTER_SECRET = "coffeescale-twitter-secret";
    /** Base address of the app's HTTP API, set from the setting R.string.server_url by ParseHelper.init. */
    public static String url = "";
    /** Base address of Twitter's REST API, set from the setting R.string.twitter_api_url by ParseHelper.init. */
    public static String twitter_url = "";
}
