/*
 * Receives the parsed sign-up reply map; err_msg marks a failed request.
 */
package com.priveza.coffeescale.asynctask;

import java.util.HashMap;

public interface onSignUpCompleted {
    void onTaskCompleted(HashMap<String, String> result);
}
