/*
 * Callback that receives whether a follow request succeeded, as a boxed Boolean.
 */
package com.priveza.acaiauseractivity;

public interface onUserFollowSucceed {
    void taskCompleted(Boolean success);
}
