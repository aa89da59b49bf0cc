/*
 * Callback interface whose single method is handed a ProfileObject.
 */
package com.priveza.asynctasks;

import com.priveza.acaiaobjects.ProfileObject;

public interface onGetProfileCompleted {
    void onTaskCompleted(ProfileObject profileObject);
}
