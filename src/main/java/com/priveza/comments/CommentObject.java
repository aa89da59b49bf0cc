/*
 * One comment together with its author; user_icon starts as "" rather than null.
 */
package com.priveza.comments;

import java.util.Date;

public class CommentObject {
    public String comment_content;
    public Date commented_time;
    public String user_icon = "";
    public String user_name;
}
