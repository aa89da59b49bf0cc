package com.priveza.coffeescale.asynctask;

import java.util.HashMap;

/** Gets the parsed log-in reply of LogInAsyncTask, or null when no reply was read. */
public interface onLogInCompleted {
    void onTaskCompleted(HashMap<String, String> result);
}
