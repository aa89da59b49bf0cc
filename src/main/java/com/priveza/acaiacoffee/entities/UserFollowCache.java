package com.priveza.acaiacoffee.entities;

/** A user the current user follows. */
public class UserFollowCache extends EntityRecord {
    public String targetuserid;
}
