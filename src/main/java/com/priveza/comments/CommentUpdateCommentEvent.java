/*
 * Payload of a target object id and a comment count.
 */
package com.priveza.comments;

public class CommentUpdateCommentEvent {
    public CommentUpdateCommentEvent(String target_object_idString, int comments) {
        this.target_object_idString = target_object_idString;
        this.comments = comments;
    }
    public String target_object_idString;
    public int comments;
}
