package com.priveza.coffeescale.utils;

/**
 * Command paths of the app's HTTP API, appended to {@link Constants#url}. JsonHandler picks its
 * column set by comparing with ==, so callers pass these constants themselves.
 */
public class ServerAPI {
    public static final String CMD_LOGIN_FB = "login_facebook";
    public static final String CMD_LOGIN_TWITTER = "login_twitter";
    public static final String CMD_LOGIN_EMAIL = "login_email";
    public static final String CMD_FORGOT_PW = "forgot_password";
    public static final String CMD_CHECKIN_EMAIL = "checkin_email";
    public static final String CMD_EMAIL_REGISTER = "register_email";
    public static final String CMD_CHANGE_PW = "change_password";
    public static final String CMD_GET_PROFILE = "get_profile";
    public static final String CMD_UPDATE_PROFILE = "update_profile";
    public static final String CMD_SEARCH_FRIEND = "search_friend";
    public static final String CMD_SEARCH_USER = "search_user";
}
