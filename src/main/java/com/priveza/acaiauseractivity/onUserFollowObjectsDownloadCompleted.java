/*
 * Callback that receives UserFollowHelper's list of followed users on the UI thread.
 */
package com.priveza.acaiauseractivity;

import java.util.ArrayList;

public interface onUserFollowObjectsDownloadCompleted {
    void taskComplete(ArrayList<UserFollowObject> list);
}
