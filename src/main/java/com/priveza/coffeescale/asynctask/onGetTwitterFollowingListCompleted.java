/*
 * Receives the followed Twitter ids, or null when the fetch failed.
 */
package com.priveza.coffeescale.asynctask;

import java.util.ArrayList;

public interface onGetTwitterFollowingListCompleted {
    void onTaskCompleted(ArrayList<String> ids);
}
