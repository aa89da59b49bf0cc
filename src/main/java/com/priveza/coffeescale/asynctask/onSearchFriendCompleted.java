/*
 * Receives the matched profiles, or null after an error reply or a failure.
 */
package com.priveza.coffeescale.asynctask;

import com.priveza.coffeescale.object.ProfileObject;

import java.util.List;

public interface onSearchFriendCompleted {
    void onTaskCompleted(List<ProfileObject> result);
}
