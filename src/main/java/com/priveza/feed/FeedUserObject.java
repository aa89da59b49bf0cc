/*
 * Holds a feed author's name, icon and origin strings, all set once by the constructor.
 */
package com.priveza.feed;

public class FeedUserObject {

    public String userName;
    public String userIcon;
    public String userOrigin;

    public FeedUserObject(String userName, String userIcon, String userOrigin){
        this.userName = userName;
        this.userIcon = userIcon;
        this.userOrigin = userOrigin;
    }
}
