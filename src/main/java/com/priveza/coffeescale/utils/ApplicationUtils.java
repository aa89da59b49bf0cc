package com.priveza.coffeescale.utils;

import android.util.Log;

public class ApplicationUtils {

    public static void logcat(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
