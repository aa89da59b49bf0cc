package com.priveza.utility;

/** The profile command of the app's HTTP API: the same constant as com.priveza.coffeescale.utils.ServerAPI. */
public class ServerAPI {
    public static final String CMD_GET_PROFILE = com.priveza.coffeescale.utils.ServerAPI.CMD_GET_PROFILE;
}
