/*
 * Receives the comments sorted oldest first, on the UI thread, from CommentListFactory.
 */
package com.priveza.comments;

import java.util.List;

public interface onCommentListCompleted {
    void taskCompleted(List<CommentObject> commentObjects);
}
