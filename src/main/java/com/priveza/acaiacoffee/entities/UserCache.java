package com.priveza.acaiacoffee.entities;

/** Name and icon of another user. */
public class UserCache extends EntityRecord {
    public String userid;
    public String username;
    public String usericon;
}
