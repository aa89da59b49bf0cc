/*
 * Builds the feed from two Parse classes, shared brewprints and shared bean stashes, and merges
 * them newest-created first with a load-more entry at the end. loadDefaultFeedBlocking does this
 * on the caller's thread and returns the list. getFeedsByPaging does it on a worker thread, fills
 * the brewprintObjects and beanStashObjects fields, then calls completedDownloading, which posts
 * the list to the OnGetFeedsCompleted callback on the UI thread. Both first reset the static ids
 * list, and for an account that follows nobody they add a default follow. quitJob stops retries
 * and delivery and cancels the latest queries.
 */
package com.priveza.feed;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.priveza.acaiacoffee.newfeed.LoadMoreFeed;
import com.priveza.acaiaobjects.BeanStash;
import com.priveza.acaiauseractivity.UserFollowHelper;
import com.priveza.acaiauseractivity.onUserFollowSucceed;
import com.priveza.brewprint.BrewprintObject;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedListFactory {
    public static final String TAG = "FeedListFactory";

    /**
     * Constant true, so logCat always writes to the log.
     */
    private static final Boolean if_debug = true;
    public static final String priveza_id = Constants.priveza_id;

    /**
     * Filled by the worker thread in getFeedsByPaging and read by completedDownloading on that
     * same thread.
     */
    ArrayList<BrewprintObject> brewprintObjects = new ArrayList<>();
    ArrayList<BeanStashFeed> beanStashObjects = new ArrayList<>();
    /**
     * Replaced with a new list on each completed load, and that list is what the UI-thread
     * callback receives.
     */
    ArrayList<FeedInterface> feedObjects;
    private Boolean got_brewprint_lists = false;

    /**
     * Each fetch overwrites this field, so quitJob can cancel only the most recent brewprint
     * query; the bean stash field below works the same way.
     */
    private ParseQuery<ParseObject> query_brewprintFeed;
    private static final Boolean if_query_brewprintFeed = true;

    private ParseQuery<ParseObject> query_beanstashFeed;
    private static final Boolean if_query_beanstashFeed = true;


    private Boolean gotBeanStashList = false;

    /**
     * Static, so all instances share it. Each load replaces it with the current account, plus
     * priveza_id when that account follows nobody.
     */
    static ArrayList<String> ids = new ArrayList<>();

    private Activity context;

    /**
     * volatile because quitJob runs on the caller's thread while worker threads read the flag
     * before retrying and before delivering.
     */
    private volatile Boolean if_quit = false;

    private OnGetFeedsCompleted onGetFeedsCompleted;

    /**
     * Leaves context and the callback null, so only loadDefaultFeedBlocking, which takes its own
     * Context, fits this constructor; completedDownloading calls context.runOnUiThread.
     */
    public FeedListFactory(){

    }

    public FeedListFactory(OnGetFeedsCompleted onGetFeedsCompleted, Activity context) {
        this.onGetFeedsCompleted = onGetFeedsCompleted;
        this.context = context;
    }

    public FeedListFactory(OnGetFeedsCompleted onGetFeedsCompleted, String username_searching, Activity context) {
        this.onGetFeedsCompleted = onGetFeedsCompleted;
        this.context = context;
    }

    public void quitJob(){
        // Set before cancelling, so retries and delivery stop even if a cancel call throws.
        if_quit = true;
        try {
            if (query_beanstashFeed != null) {
                query_beanstashFeed.cancel();
                query_beanstashFeed.clearCachedResult();
            }
            if (query_brewprintFeed != null){
                query_brewprintFeed.cancel();
                query_brewprintFeed.clearCachedResult();
            }
        }catch (Exception e){
            // Do nothing.
        }
    }

    /**
     * Blocking: every find() runs on the calling thread. Returns brewprints and bean stashes newest
     * first, then the load-more entry.
     */
    public ArrayList<FeedInterface> loadDefaultFeedBlocking(final Context context, int limit) throws Exception {
        ArrayList<FeedInterface> feeds = new ArrayList<>();

        // Assigning a new list resets the static field for every instance.
        ids = new ArrayList<>();
        ParseQuery<ParseObject> query_followed = ParseQuery.getQuery("Activity");
        // Search users who are followed by this user.
        query_followed.whereEqualTo("type", "follow");
        query_followed.whereEqualTo("fromUser", GlobalSettings.getAccount(context).first);

        ids.add(GlobalSettings.getAccount(context).first);

        // An account that follows nobody is made to follow priveza. The follow result is ignored.
        if (query_followed.find().size()==0){
            //Follow priveza as default!!
            ids.add(priveza_id);
            new UserFollowHelper(new onUserFollowSucceed() {
                @Override
                public void taskCompleted(Boolean b) {

                }
            }, GlobalSettings.getAccount(context).first,
                    GlobalSettings.getAccount(context).second)
                    .followUser(priveza_id);
        }

        // Both queries start at offset 0 with the same limit, so with limit 10 the result holds at
        // most 10 brewprints, 10 stashes and the load-more entry, 21 entries in all.
        List<ParseObject> list_brewprintFeed = getBrewprintFeeds(0, limit);
        for (int x = 0; x !=list_brewprintFeed.size(); x++){
            BrewprintFeed brewprintFeed = new BrewprintFeed(new BrewprintObject(list_brewprintFeed.get(x)));
            feeds.add(brewprintFeed);
        }

        List<ParseObject> list_beanstashFeed = getBeanstashFeeds(0, limit);
        for (int x=0; x!= list_beanstashFeed.size(); x++){
            feeds.add(getBeanStashFeed(list_beanstashFeed.get(x)));
        }
        // Sorted by Parse creation time, while the queries are ordered by shareTime, so an item
        // created early but shared late can fall below newer items in the merged list.
        Collections.sort(feeds, (o1, o2) -> o2.createdDate.compareTo(o1.createdDate));
        // Added after the sort so the load-more entry always stays last.
        feeds.add(new LoadMoreFeed());
        return feeds;
    }

    private Boolean if_all_done(){
        if (got_brewprint_lists && gotBeanStashList) {
            return true;
        }else {
            return false;
        }
    }

    // Load feeds by paging
    public void getFeedsByPaging(final int page, final int limit) {
        // Parse calls block, so the work runs on a new thread. Any exception logs and, unless
        // quitJob was called, calls this method again with the same arguments after a pause,
        // which starts another thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    brewprintObjects.clear();
                    beanStashObjects.clear();
                    ids = new ArrayList<>();
                    ParseQuery<ParseObject> query_followed = ParseQuery.getQuery("Activity");
                    // Search users who are followed by this user.
                    query_followed.whereEqualTo("type", "follow");
                    query_followed.whereEqualTo("fromUser", GlobalSettings.getAccount(context).first);

                    ids.add(GlobalSettings.getAccount(context).first);

                    if (query_followed.find().size()==0){
                        //Follow priveza as default!!
                        ids.add(priveza_id);
                        new UserFollowHelper(new onUserFollowSucceed() {
                            @Override
                            public void taskCompleted(Boolean b) {

                            }
                        }, GlobalSettings.getAccount(context).first,
                                GlobalSettings.getAccount(context).second)
                                .followUser(priveza_id);
                    }

                    // page is passed straight to setSkip, so it counts records, not pages: page 20
                    // with limit 10 skips the first 20 rows of each class.
                    List<ParseObject> list_brewprintFeed = getBrewprintFeeds(page, limit);
                    for (int x = 0; x !=list_brewprintFeed.size(); x++){
                        // The lists are cleared at the start of each run, so only this page is merged.
                        brewprintObjects.add(new BrewprintObject(list_brewprintFeed.get(x)));
                    }

                    List<ParseObject> list_beanstashFeed = getBeanstashFeeds(page, limit);
                    for (int x=0; x!= list_beanstashFeed.size(); x++){
                        beanStashObjects.add(getBeanStashFeed(list_beanstashFeed.get(x)));
                    }

                    // Completed loading!
                    completedDownloading();
                } catch (final Exception e) {
                    // The retry calls this method again, which starts a new thread; this thread
                    // then prints the trace and ends. There is no retry count, so failures repeat
                    // every 3 s until quitJob is called.
                    Log.i(TAG, "Load data failed!! " + e.toString());
                    SystemClock.sleep(3000);
                    if (!if_quit) getFeedsByPaging(page, limit);
                    e.printStackTrace();
                }
            }
        }.start();
    }


    private BeanStashFeed getBeanStashFeed(ParseObject pb){
        // Locale.US keeps the digits of the yyyy/MM/dd roast date the same whatever the device
        // locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

        BeanStash b = new BeanStash();
        b.setUserID(pb.getString("userId"));
        b.setRate(pb.getInt("rate"));
        b.setStatus(pb.getString("status"));
        // Green bean:
        b.setBeanName(pb.getString("beanName"));
        b.setFlavor(pb.getString("flavor"));
        b.setFarmName(pb.getString("farmName"));
        b.setCountry(pb.getString("country"));
        b.setVariety(pb.getString("variety"));
        b.setRegion(pb.getString("region"));
        b.setGreenWeight(pb.getDouble("greenWeight"));
        b.setGreenPrice(pb.getDouble("greenPrice"));
        b.setGreenNote(pb.getString("greenNote"));

        //Roasted information:

        b.setRoastery(pb.getString("roastery"));
        // A stash without a roastDate has its roast date left unset on the BeanStash.
        Date date = pb.getDate("roastDate");
        if (date!=null) {
            String myDate = sdf.format(date);
            b.setRoastDate(myDate);
        }
        b.setRoaster(pb.getString("roastName"));
        b.setRoastOrigin(pb.getString("roastOrigin"));
        b.setWeight(pb.getDouble("weight"));
        b.setPrice(pb.getDouble("price"));
        b.setRoasting(pb.getString("roasting"));
        b.setNote(pb.getString("note"));
        // Only the file's URL is stored. The cast throws if photo holds something other than a
        // ParseFile, and inside getFeedsByPaging that leads to the retry path.
        ParseFile imageFile = (ParseFile) pb.get("photo");
        if (imageFile != null) {
            b.setPhoto(imageFile.getUrl());
        }
        b.setRate(pb.getInt("rate"));
        b.setCommentCount(pb.getLong("commentCount"));
        b.setLikeCount(pb.getLong("likeCount"));

        // The entry also keeps the raw row, and its date comes from the row's createdAt.
        return new BeanStashFeed(b, pb);
    }

    private List<ParseObject> getBeanstashFeeds(int skip, int limit) throws Exception{
        // Assigned to the field before find() so quitJob can cancel the query while it runs.
        query_beanstashFeed = ParseQuery.getQuery("beanStash");
        query_beanstashFeed.setLimit(limit);
        // Skip comes before limit: skip 10 with limit 10 returns the 11th to 20th most recently
        // shared stashes.
        query_beanstashFeed.setSkip(skip);
        // Select those stash which is shared
        query_beanstashFeed.whereExists("shareTime");

        query_beanstashFeed.orderByDescending("shareTime");

        return query_beanstashFeed.find();
    }


    private List<ParseObject> getBrewprintFeeds(int skip, int limit) throws Exception{
        query_brewprintFeed = ParseQuery.getQuery("brewprint");
        query_brewprintFeed.setLimit(limit);
        query_brewprintFeed.setSkip(skip);
        query_brewprintFeed.whereExists("shareTime");
        // Leaves out brewprints that have a toBrewUserId, and the next line leaves out those whose
        // delete flag is true.
        query_brewprintFeed.whereDoesNotExist("toBrewUserId");
        query_brewprintFeed.whereNotEqualTo("delete", true);

        query_brewprintFeed.orderByDescending("shareTime");

        return query_brewprintFeed.find();
    }



    /**
     * Does nothing after quitJob. Otherwise it rebuilds the whole list from this page's results.
     */
    public void completedDownloading(){
        if (!if_quit) {

            logCat("Populating list...");
            // A new list rather than clearing the old one, so the list already given to the
            // callback is left unchanged.
            feedObjects = new ArrayList<>();

            for (int x = 0; x != brewprintObjects.size(); x++) {
                // Only brewprints are wrapped here; bean stashes were already turned into
                // BeanStashFeed objects in the worker loop.
                BrewprintFeed brewprintFeed = new BrewprintFeed(brewprintObjects.get(x));
                feedObjects.add(brewprintFeed);
            }

            for (int x = 0; x != beanStashObjects.size(); x++) {
                BeanStashFeed beanStashFeed = beanStashObjects.get(x);
                feedObjects.add(beanStashFeed);
            }

            // Sort by created time...
            Collections.sort(feedObjects, new Comparator<FeedInterface>() {
                @Override
                public int compare(FeedInterface o1, FeedInterface o2) {
                    return o2.createdDate.compareTo(o1.createdDate);
                }
            });

            LoadMoreFeed loadMoreFeed = new LoadMoreFeed();
            // Appended after sorting so it stays at the end.
            feedObjects.add(loadMoreFeed);

            // if_quit is checked only before posting, not inside the Runnable, so a quit that
            // comes between the post and the run still delivers the list.
            context.runOnUiThread(new Runnable() {
                public void run() {
                    onGetFeedsCompleted.onGetBrewprintFilesCompleted(feedObjects);
                    Log.i(TAG, "Completed loading!");
                }
            });
        }
    }

    private void logCat(String var) {
        if (if_debug) {
            Log.i(TAG, var);
        }
    }
}
