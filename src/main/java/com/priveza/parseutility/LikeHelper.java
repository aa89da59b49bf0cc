/*
 * Records a like by the current account on a brewprint or a bean stash as an Activity row; both
 * public methods pass their column name to like.
 */
package com.priveza.parseutility;

import android.content.Context;

import com.priveza.acaiauseractivity.UserActivity;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseObject;

/** Saves a like Activity row; the server keeps the target's likeCount. */
public class LikeHelper {

    public void likeBrewprint(ParseObject brewprint, Context context) {
        like("brewprint", brewprint, context);
    }

    public void likeBeanStash(ParseObject beanStash, Context context) {
        like("beanStash", beanStash, context);
    }

    private void like(String table, ParseObject target, Context context) {
        // A null target saves nothing and reports nothing.
        if (target == null) {
            return;
        }
        ParseObject like = new ParseObject("Activity");
        like.put(UserActivity.type.field_name, UserActivity.type.field_val_like);
        like.put("fromUser", GlobalSettings.getAccount(context).first);
        like.put(table, target);
        // Saved in the background; the method returns before the save completes.
        like.saveInBackground();
    }
}
