/*
 * Feed entry for one shared bean stash: it keeps the stash, its Parse row and its author, and
 * takes the row's creation time as its date so it sorts among brewprint entries.
 */
package com.priveza.feed;

import com.priveza.acaiaobjects.BeanStash;
import com.parse.ParseObject;

public class BeanStashFeed extends FeedInterface {
    public BeanStash beanStash;
    public ParseObject beanStashParseObject;
    public FeedUserObject feedUserObject;
    public Boolean if_update_like = false;
    public int new_like = 0;
    public Boolean if_user_like = false;
    public Boolean if_init_like = false;

    public BeanStashFeed(BeanStash beanStash, ParseObject pb){
        this.beanStash = beanStash;
        this.beanStashParseObject = pb;
        this.createdDate = pb.getCreatedAt();
    }
}
