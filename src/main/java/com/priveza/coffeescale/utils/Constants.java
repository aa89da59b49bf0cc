package com.priveza.coffeescale.utils;

public class Constants {
    public static final int GRAM = 0;
    public static final int OUNCE = 1;
    public static final String facebook = "facebook";
    public static final String twitter = "twitter";
    /** Base address of the app's HTTP API, set from the setting R.string.server_url by ParseHelper.init. */
    public static String url = "";
}
