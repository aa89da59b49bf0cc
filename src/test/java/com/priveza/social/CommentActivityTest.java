/*
 * Robolectric tests of the comment screen. Liking and unliking a target keeps the on-screen label,
 * the server's likeCount and the local feed cache in step. Existing comments load with their
 * authors' names, and a new comment is appended and counted. A like tap made before any target is
 * known leaves the count at zero. A recycled list row drops the previous row's author icon and
 * name. The open helper puts a cache entry in place, passes the target's id, table and like state
 * as extras, and waits for the screen's fetch before any test taps.
 */
package com.priveza.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.acaiacoffee.cache.FeedCacheHelper;
import com.priveza.coffeescale.R;
import com.priveza.comments.CommentActivity;
import com.priveza.comments.CommentListAdapter;
import com.priveza.comments.CommentObject;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the backends of tools/services.sh. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /** Opens the comments of the target and waits until the screen has fetched it. */
    private Activity open(ParseObject target) throws Exception {
        // The cache entry is keyed by the target's id, matching the cacheid extra below, and
        // starts with 0 likes and the target's current comment count; the first test reads
        // likecount back from it.
        FeedCacheHelper.addFeedCache(target.getObjectId(), 0, target.getInt("commentCount"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("targetid", target.getObjectId()).putExtra("table", target.getClassName())
                .putExtra("ifLike", false).putExtra("likes", 0).putExtra("cacheid", target.getObjectId());
        Activity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // Per the helper's contract, the send container having a click listener is taken as the
        // sign that the fetch has finished.
        Social.waitFor(() -> activity.findViewById(R.id.activity_comment_container).hasOnClickListeners());
        return activity;
    }

    private static int count(ParseObject o, String key) throws Exception {
        // Fetches the object again from the server, so the check sees the stored counter and not
        // the local copy.
        return ParseQuery.getQuery(o.getClassName()).get(o.getObjectId()).getInt(key);
    }

    @Test
    public void likeAndUnlikeKeepTheServerCount() throws Exception {
        Social.logIn(RuntimeEnvironment.getApplication(), "Liker");
        ParseObject stash = Social.save("beanStash", "userId", "x", "status", "GreenBean");
        Activity activity = open(stash);
        TextView likes = activity.findViewById(R.id.likes);
        // The label is asserted right after the tap, while the server counter is awaited because
        // it changes later.
        activity.findViewById(R.id.activity_comment_like_indicator).performClick();
        assertEquals("1 Likes", likes.getText().toString());
        Social.waitFor(() -> count(stash, "likeCount") == 1);
        activity.findViewById(R.id.activity_comment_like_indicator).performClick();
        assertEquals("0 Likes", likes.getText().toString());
        Social.waitFor(() -> count(stash, "likeCount") == 0);
        // After a like and an unlike, the cache entry must also end at zero.
        assertEquals(0, FeedCacheHelper.getFeedCacheById(stash.getObjectId()).likecount);
    }

    @Test
    public void commentsShowWithAuthorsAndANewOneIsAdded() throws Exception {
        HashMap<String, String> bea = Social.user("Bea");
        HashMap<String, String> cy = Social.user("Cy");
        Social.logIn(RuntimeEnvironment.getApplication(), "Dee");
        ParseObject brewprint = Social.save("brewprint", "userId", bea.get("userid"), "note", "n");
        // Two comment Activity rows, by Bea and then Cy, point at the brewprint through its
        // brewprint key; the adapter is expected to keep this order.
        Social.save("Activity", "type", "comment", "fromUser", bea.get("userid"), "brewprint", brewprint, "content", "Fruity");
        Social.save("Activity", "type", "comment", "fromUser", cy.get("userid"), "brewprint", brewprint, "content", "Too long");
        Activity activity = open(brewprint);
        ListView list = activity.findViewById(R.id.activity_comment_comment_list);
        Social.waitFor(() -> list.getAdapter().getCount() == 2);
        CommentListAdapter adapter = (CommentListAdapter) list.getAdapter();
        // The names come from each comment's fromUser id, so matching them shows the author of
        // every row was resolved.
        assertEquals("Bea", adapter.getItem(0).user_name);
        assertEquals("Too long", adapter.getItem(1).comment_content);
        assertEquals("Cy", adapter.getItem(1).user_name);

        ((EditText) activity.findViewById(R.id.activity_comment_input)).setText("Lovely");
        // Tapping the container sends the input text. The new comment is in the adapter at once,
        // at index 2 after the two fetched ones, and the server's commentCount reaches 3 later.
        activity.findViewById(R.id.activity_comment_container).performClick();
        assertEquals("Lovely", ((CommentListAdapter) list.getAdapter()).getItem(2).comment_content);
        Social.waitFor(() -> count(brewprint, "commentCount") == 3);
    }

    @Test
    public void likeWaitsForTheTarget() throws Exception {
        Social.logIn(RuntimeEnvironment.getApplication(), "Early");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("targetid", "gone").putExtra("table", "beanStash").putExtra("comments", "0");
        Activity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // A tap before any target is loaded must leave the label at 0 Likes.
        activity.findViewById(R.id.activity_comment_like_indicator).performClick();
        assertEquals("0 Likes", ((TextView) activity.findViewById(R.id.likes)).getText().toString());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnComment() throws Exception {
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        CommentListAdapter adapter = new CommentListAdapter(RuntimeEnvironment.getApplication());
        // There are three icons: a resource URI that can load, an empty string and null. Rows 1
        // and 2 are expected to show the default head image.
        for (String icon : new String[]{"android.resource://com.priveza.coffeescale/" + R.drawable.icon_following, "", null}) {
            CommentObject c = new CommentObject();
            c.user_icon = icon;
            c.user_name = "by " + icon;
            c.commented_time = new Date();
            adapter.addComment(c);
        }
        // Row 0 is inflated fresh, and its icon is given time to load from the resource URI before
        // the view is reused.
        View row = adapter.getView(0, null, parent);
        ImageView icon = row.findViewById(R.id.comment_detail_author_icon);
        Social.waitFor(() -> { // the clock moves on so Picasso's batch delay passes
            // idleFor advances the Robolectric clock by 250 ms on each poll and runs the tasks
            // that fall due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.profile_head;
        });
        for (int i = 1; i < 3; i++) {
            // Passing the previous row as convertView reuses it; items 1 and 2 must replace row
            // 0's loaded icon with profile_head and show their own names.
            row = adapter.getView(i, row, parent);
            assertEquals(R.drawable.profile_head, shadowOf(((ImageView) row.findViewById(R.id.comment_detail_author_icon)).getDrawable()).getCreatedFromResId());
            assertEquals(adapter.getItem(i).user_name, ((TextView) row.findViewById(R.id.comment_detail_user_name)).getText().toString());
        }
    }
}
