/*
 * Callback that receives whether an unfollow request succeeded, as a boxed Boolean.
 */
package com.priveza.acaiauseractivity;

public interface onUserUnfollowSucceed {
    void taskCompleted(Boolean success);
}
