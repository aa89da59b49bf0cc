/*
 * Builds display-ready comments from a list of Parse comment rows on a background thread. Each row
 * supplies its content and creation time, and its fromUser id is resolved through UserCacheHelper
 * to a name and an icon. The list is sorted oldest first and handed to the callback on the
 * activity's UI thread. Each call to getCommentObjects starts a new thread over the same rows.
 */
package com.priveza.comments;

import android.app.Activity;

import com.priveza.acaiacoffee.cache.UserCacheHelper;
import com.priveza.acaiacoffee.entities.UserCache;
import com.priveza.parseutility.CommentHelper;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Turns comment Activity rows into CommentObjects with their authors, oldest first, off the UI thread. */
public class CommentListFactory {
    private final List<ParseObject> rows;
    private final Activity activity;
    private final onCommentListCompleted callback;

    public CommentListFactory(List<ParseObject> rows, Activity activity, onCommentListCompleted callback) {
        this.rows = rows;
        this.activity = activity;
        this.callback = callback;
    }

    public void getCommentObjects() {
        new Thread() {
            @Override
            public void run() {
                final List<CommentObject> list = new ArrayList<>();
                for (ParseObject row : rows) {
                    CommentObject c = new CommentObject();
                    c.comment_content = row.getString(CommentHelper.CONTENT);
                    c.commented_time = row.getCreatedAt();
                    UserCache user = UserCacheHelper.getUserData(row.getString("fromUser"), activity);
                    // When no cached user is found, user_name stays null and user_icon keeps its
                    // "" default; a null icon is also turned into "".
                    if (user != null) {
                        c.user_name = user.username;
                        c.user_icon = user.usericon == null ? "" : user.usericon;
                    }
                    list.add(c);
                }
                Collections.sort(list, new Comparator<CommentObject>() {
                    @Override
                    public int compare(CommentObject a, CommentObject b) {
                        return a.commented_time.compareTo(b.commented_time);
                    }
                });
                // Switches back to the UI thread, so the callback can touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.taskCompleted(list);
                    }
                });
            }
        }.start();
    }
}
