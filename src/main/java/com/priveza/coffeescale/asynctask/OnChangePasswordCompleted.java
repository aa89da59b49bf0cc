/*
 * Receives ChangePasswordAsyncTask's reply map on the UI thread.
 */
package com.priveza.coffeescale.asynctask;

import java.util.HashMap;

public interface OnChangePasswordCompleted {
    void onTaskCompleted(HashMap<String, String> result);
}
