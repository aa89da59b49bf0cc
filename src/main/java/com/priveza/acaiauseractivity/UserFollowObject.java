package com.priveza.acaiauseractivity;

import com.priveza.acaiaobjects.ProfileObject;

/** A followed user: the follow row and the user's profile. */
public class UserFollowObject {
    public String userid;
    public ProfileObject profileObject;
}
