/*
 * Feed entry for one brewprint, dated by its Parse row's creation time for newest-first sorting.
 */
package com.priveza.feed;

import android.os.Bundle;

import com.priveza.brewprint.BrewprintObject;
import com.parse.ParseObject;

public class BrewprintFeed extends FeedInterface {
    public FeedUserObject feedUserObject;
    public BrewprintObject brewprintObject;
    public Boolean if_init_like = false;
    public Boolean if_user_like = false;

    public BrewprintFeed(BrewprintObject brewprintObject){
        this.brewprintObject = brewprintObject;
        this.createdDate = brewprintObject.brewprintParseObject.getCreatedAt();
    }

    /**
     * Carries only the object id, under the key "id", so the receiver can fetch the object again.
     */
    public static Bundle getBundle(ParseObject pb){
        Bundle bundle = new Bundle();
        bundle.putString("id",pb.getObjectId());
        return bundle;
    }
}
