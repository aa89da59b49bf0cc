/*
 * Shows the comments and like state of one Parse object, named by table and object id in the
 * intent extras. getTargetData fetches the object, then chains to getTargetComments, which loads
 * the "Activity" rows of comment type and rebuilds the list through CommentListFactory. A sent
 * comment is shown locally at once, sent through CommentHelper, and counted in the FeedCache
 * entry. The like button switches between liking through LikeHelper and deleting the user's like
 * rows, updating FeedCache and posting a CommentUpdateLikeEvent on EventBus. targetObject, set by
 * the fetch, gates the like button, and one retry counter is shared by both loads.
 */
package com.priveza.comments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveza.acaiacoffee.cache.FeedCacheHelper;
import com.priveza.acaiacoffee.entities.FeedCache;
import com.priveza.acaiauseractivity.UserActivity;
import com.priveza.coffeescale.R;
import com.priveza.parseutility.CommentHelper;
import com.priveza.parseutility.LikeHelper;
import com.priveza.utility.GlobalSettings;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommentActivity extends Activity {
    public static final String TAG = "CommentActivity";
    /**
     * With if_log false, logcat writes nothing.
     */
    public static final Boolean if_log = false;
    private void logcat(String str) {
        if (if_log)
            Log.i(TAG, str);
    }

    /**
     * Keys of the intent extras read in onCreate; target_comments carries the comment count as a
     * string, and cacheidkey may be absent.
     */
    public static final String target_object_id = "targetid";
    public static final String target_object_table = "table";
    public static final String target_likes = "likes";
    public static final String target_comments = "comments";
    public static final String target_if_like = "ifLike";
    public static final String cacheidkey = "cacheid";

    private String target_id = "";
    /**
     * Both loaders increment retry on failure, and a successful target fetch resets it to 0. The
     * attempt whose failure brings retry to 10 is the last, so each phase makes at most 10
     * attempts.
     */
    private static final int retry_limit = 10;
    private int retry = 0;
    private String target_table = "";
    private RelativeLayout comment_input_listener;
    private int likes = 0;
    private TextView likeTextView;
    private ImageView like_indicator;
    /**
     * Checked by the like button's click handler; no shown code sets it to true.
     */
    private Boolean lock_like = false;
    private Boolean if_like = false;
    Activity activity;
    String cache_id_key = "";

    /**
     * Local record of this target's like and comment counts and like state, keyed by cache_id_key;
     * every count change here is saved to it.
     */
    FeedCache feedCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_comment);
        activity = this;
        // onCreate expects the intent to carry extras with these keys.
        target_id = getIntent().getExtras().getString(target_object_id);
        target_table = getIntent().getExtras().getString(target_object_table);
        likes = getIntent().getExtras().getInt(target_likes);
        if_like = getIntent().getExtras().getBoolean(target_if_like);

        // A cacheidkey extra selects an existing cache entry. Without it, the target id becomes
        // the key and a new entry is added, replacing the result of the lookup on the next branch.
        if (getIntent().getExtras().getString(cacheidkey) != null) {
            cache_id_key = getIntent().getExtras().getString(cacheidkey);
            feedCache = FeedCacheHelper.getFeedCacheById(cache_id_key);
        } else {
            cache_id_key = target_id;
            feedCache = FeedCacheHelper.getFeedCacheById(cache_id_key);
            // Example: "12" parses to 12 and adds the entry with 12 comments; an unparsable string
            // such as "abc" falls back to 0, as does "0" itself.
            if (!getIntent().getExtras().getString(target_comments).equals("0")) {
                int comments = 0;
                try {
                    comments = Integer.parseInt(getIntent().getExtras().getString(target_comments));
                } catch (Exception e) {
                    comments = 0;
                }
                feedCache = FeedCacheHelper.addFeedCache(cache_id_key, likes, comments);
            } else {
                feedCache = FeedCacheHelper.addFeedCache(cache_id_key, likes, 0);
            }
        }

        likeTextView = (TextView) findViewById(R.id.likes);
        likeTextView.setText(String.valueOf(likes) + " " + getStr(R.string._Likes));
        like_indicator = (ImageView) findViewById(R.id.activity_comment_like_indicator);
        comment_input = (EditText) findViewById(R.id.activity_comment_input);
        comment_input_listener = (RelativeLayout) findViewById(R.id.activity_comment_container);
        // The indicator is wired before the target loads, but its taps do nothing until
        // getTargetData sets targetObject.
        setupLikeIndicator();

        commentListView = (ListView) findViewById(R.id.activity_comment_comment_list);
        commentObjects = new ArrayList<>();
        // This first adapter keeps its own list, separate from commentObjects; comments sent
        // before the load finishes go to both.
        commentListAdapter = new CommentListAdapter(this);
        commentListView.setAdapter(commentListAdapter);

        // Starts the fetch chain: target object first, then its comments.
        getTargetData(target_id, target_table); // the target object

        setActionbar();

    }

    public void setActionbar() {
        getActionBar().setTitle(getStr(R.string._CommentsTitle));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.iconempty);
    }


    private ParseObject targetObject;           // the target Object
    private EditText comment_input;             // comment input

    private CommentListAdapter commentListAdapter;
    private ListView commentListView;
    private List<CommentObject> commentObjects;

    private void scrollMyListViewToBottom() {
        // Posting to the list's queue lets the selection run on the UI thread after the list has
        // taken in the adapter's current count.
        commentListView.post(new Runnable() {
            @Override
            public void run() {
                commentListView.setSelection(commentListAdapter.getCount() - 1);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up button acts as the back button.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getTargetData(String objectid, final String table) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(table);
        query.getInBackground(objectid, new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                // Assigned before the error check, whatever the outcome.
                targetObject = object;
                if (e == null) {
                    retry = 0;
                    // This code attaches the send handler to the container only after the target
                    // has loaded, because the comment is saved against that object.
                    comment_input_listener.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the soft keyboard before the input is read and cleared.
                            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(comment_input.getWindowToken(), 0);
                            String commentString = comment_input.getText().toString();
                            comment_input.setText("");
                            CommentObject commentObject = new CommentObject();
                            commentObject.comment_content = commentString;
                            commentObject.commented_time = new Date();
                            commentObject.user_icon = GlobalSettings.getAccountIcon(getApplicationContext());
                            commentObject.user_name = GlobalSettings.getAccountName(getApplicationContext());
                            // The adapter's list shows the comment now; commentObjects keeps it so
                            // the later rebuild puts it after the loaded comments.
                            commentListAdapter.addComment(commentObject);
                            commentObjects.add(commentObject);
                            commentListAdapter.notifyDataSetChanged();
                            // scroll to bottom
                            Timer timer = new Timer();
                            // Fires once after 800 ms on the timer's thread.
                            // scrollMyListViewToBottom hands the scroll to the UI thread, and the
                            // timer then cancels itself.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    scrollMyListViewToBottom();
                                    timer.cancel();
                                }
                            }, 800);
                            // The local count is increased and saved without waiting on the
                            // outcome of this call.
                            CommentHelper commentHelper = new CommentHelper(getApplicationContext());
                            commentHelper.addComment(target_table, commentString, object);
                            feedCache.commentcount++;
                            feedCache.save();
                        }
                    });
                    // The comment query filters on the fetched object, so it can only run after
                    // this success.
                    getTargetComments(object, table);

                } else {
                    // Retries call the fetch again with the same id and table.
                    retry++;
                    if (retry < retry_limit)
                        getTargetData(target_id, table);
                    else
                        logcat("Retry limit reached!");
                }

            }
        });
    }

    private void getTargetComments(final ParseObject object, final String table) {
        // Matches "Activity" rows whose column named by the target table holds this object and
        // whose type field marks a comment.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
        query.whereEqualTo(table, object);
        query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_comment);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    // An empty result leaves the first adapter and any locally sent comments in
                    // place.
                    if (list.size() > 0) {
                        // CommentListFactory turns the rows into CommentObjects and hands them
                        // back through taskCompleted.
                        CommentListFactory commentListFactory = new CommentListFactory(list, activity, new onCommentListCompleted() {
                            @Override
                            public void taskCompleted(List<CommentObject> commentObjectList) {
                                // The loaded comments go before any sent meanwhile, which
                                // commentObjects also holds.
                                commentObjects.addAll(0, commentObjectList);
                                // A new adapter replaces the first one; setListData copies
                                // commentObjects into its own empty list.
                                commentListAdapter = new CommentListAdapter(getApplicationContext());
                                commentListAdapter.setListData(commentObjects);
                                commentListView.setAdapter(commentListAdapter);
                                commentListAdapter.notifyDataSetChanged();
                                scrollMyListViewToBottom();
                            }
                        });
                        commentListFactory.getCommentObjects();
                    }
                } else {
                    // Failures here count on the same retry counter, which the target fetch reset
                    // to 0.
                    e.printStackTrace();
                    retry++;
                    if (retry < retry_limit)
                        getTargetComments(object, table);
                    else
                        logcat("Retry limit reached!");
                }
            }
        });
    }

    private void setupLikeIndicator() {
        // The starting icon follows the ifLike extra.
        if (if_like)
            like_indicator.setBackgroundResource(R.drawable.icon_like_active);
        else
            like_indicator.setBackgroundResource(R.drawable.icon_like_default);

        like_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while lock_like is true or the target has not loaded.
                if (!lock_like && targetObject != null)
                    setLikeIndicatorOnOff();
            }
        });

    }


    /**
     * Toggles the like. Counts and text come from feedCache, not from the likes field, so after
     * earlier toggles the cache stays authoritative.
     */
    private void setLikeIndicatorOnOff() {

        // like count -1
        if (if_like) {

            like_indicator.setBackgroundResource(R.drawable.icon_like_default);
            // Example: a cached count of 5 becomes 4, is saved, and shows as "4 Likes".
            feedCache.likecount--;
            feedCache.if_like = false;
            feedCache.save();

            int newLikeCount = feedCache.likecount;
            likeTextView.setText(String.valueOf(newLikeCount) + " " + getStr(R.string._Likes));

            // Listeners on EventBus receive the target id and the new count.
            EventBus.getDefault().post(new CommentUpdateLikeEvent(target_id, newLikeCount));

            if_like = false;

            // Finds every like row by the current account on this target and deletes each one in
            // the background; on error or no match nothing is deleted.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
            query.whereEqualTo(target_table, targetObject);
            query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
            query.whereEqualTo("fromUser", GlobalSettings.getAccount(getApplication()).first);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null && list.size() > 0)
                        for (int i = 0; i != list.size(); ++i) {
                            Log.i("deleting", list.get(i).getObjectId());
                            list.get(i).deleteInBackground();
                        }
                }
            });
            // Ends here so the like path below runs only when the target was not liked.
            return;

        }

        // like count +1
        LikeHelper likeHelper = new LikeHelper();
        // Only these two table names reach LikeHelper; any other table still gets the cache, text,
        // event and icon updates below.
        if (target_table.equals("brewprint"))
            likeHelper.likeBrewprint(targetObject, getApplication());
        else if (target_table.equals("beanStash"))
            likeHelper.likeBeanStash(targetObject, getApplication());

        // Mirrors the unlike path: cache first, then text, event, icon and the if_like field.
        feedCache.if_like = true;
        feedCache.likecount++;
        feedCache.save();

        int newLikeCount = feedCache.likecount;
        likeTextView.setText(String.valueOf(newLikeCount) + " " + getStr(R.string._Likes));
        EventBus.getDefault().post(new CommentUpdateLikeEvent(target_id, newLikeCount));
        like_indicator.setBackgroundResource(R.drawable.icon_like_active);
        if_like = true;
    }

    /**
     * Resolves a string resource id through the activity's resources.
     */
    private String getStr(int id) {
        Resources resources = getResources();
        return resources.getString(id);
    }
}
