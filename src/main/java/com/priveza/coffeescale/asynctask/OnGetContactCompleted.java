/*
 * Callback that receives a list of e-mail address strings.
 */
package com.priveza.coffeescale.asynctask;

import java.util.ArrayList;

public interface OnGetContactCompleted {
    void onTaskCompleted(ArrayList<String> emails);
}
