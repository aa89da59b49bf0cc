package com.priveza.acaiacoffee.entities;

/** Like and comment counts of a feed item, and whether the user likes it. */
public class FeedCache extends EntityRecord {
    public String idkey;
    public int likecount;
    public int commentcount;
    public boolean if_like;
}
