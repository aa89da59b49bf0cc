/*
 * Creates a comment Activity row for the current account and saves it without waiting.
 */
package com.priveza.parseutility;

import android.content.Context;

import com.priveza.acaiauseractivity.UserActivity;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseObject;

/** Saves a comment Activity row pointing at its brewprint or bean stash; the server keeps commentCount. */
public class CommentHelper {
    public static final String CONTENT = "content";
    private final Context context;

    public CommentHelper(Context context) {
        this.context = context;
    }

    public void addComment(String table, String text, ParseObject target) {
        ParseObject comment = new ParseObject("Activity");
        comment.put(UserActivity.type.field_name, UserActivity.type.field_val_comment);
        // The first element of the account pair is the user id.
        comment.put("fromUser", GlobalSettings.getAccount(context).first);
        // table names the column that holds the target pointer, the same role "brewprint" and
        // "beanStash" play in LikeHelper.
        comment.put(table, target);
        comment.put(CONTENT, text);
        // Returns at once; a failed save is not reported to the caller.
        comment.saveInBackground();
    }
}
