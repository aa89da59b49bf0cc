/*
 * Payload of a target object id and its new like count, posted when the like toggles.
 */
package com.priveza.comments;

public class CommentUpdateLikeEvent {
    public CommentUpdateLikeEvent(String target_object_idString, int likes) {
        this.target_object_idString = target_object_idString;
        this.likes = likes;
    }
    public String target_object_idString;
    public int likes;
}
