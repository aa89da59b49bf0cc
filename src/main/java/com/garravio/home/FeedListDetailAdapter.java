/*
 * Turns a list of feed items (brewprints, bean stashes and any other item, which is drawn as a
 * load-more row) into ListView rows, loading pages through FeedListFactory and telling an
 * OnLoadingListCompleted listener when each asynchronous load ends. The constructor starts the
 * first page. reloadData and reloadDataBlocking replace the list and reset paging, and loadMore
 * drops the last row and appends the next page. getView picks one of three layouts by item type
 * and fills a shared ViewHolder. It fetches each author profile and the user's like state once per
 * feed, and keeps like and comment counts in FeedCacheHelper entries keyed by object id, so local
 * like taps survive rebinding. Clicks hand the feed to detail screens through a sticky EventBus
 * event plus Intent extras.
 */
package com.garravio.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveza.acaiacoffee.cache.FeedCacheHelper;
import com.priveza.acaiacoffee.entities.FeedCache;
import com.priveza.acaiacoffee.newbrewprint.RecipeNewActivity;
import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.acaiauseractivity.UserActivity;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.comments.CommentActivity;
import com.priveza.feed.BeanStashFeed;
import com.priveza.feed.BrewprintFeed;
import com.priveza.feed.FeedInterface;
import com.priveza.feed.FeedListFactory;
import com.priveza.feed.FeedUserObject;
import com.priveza.feed.OnGetFeedsCompleted;
import com.priveza.feed.OnLoadingListCompleted;
import com.priveza.newrecipe.BeanStashStickyEvent;
import com.priveza.newrecipe.BrewprintStickyEvent;
import com.priveza.newrecipe.ViewBeanStashActivity;
import com.priveza.parseutility.LikeHelper;
import com.priveza.utility.GlobalSettings;
import com.priveza.utils.PicassoHelper;
import com.garravio.profile.UserProfileActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the only list the ListView reads. Each replacement, append or change of a feed's like data
 * is followed by notifyDataSetChanged so the list redraws from it.
 */
public class FeedListDetailAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load images, read account settings and start every screen that a row
     * click opens.
     */
    private final Context context;
    /**
     * Passed to each FeedListFactory for the paged loads. reloadDataBlocking uses the Activity
     * given as its argument instead.
     */
    private Activity activity;

    /**
     * These values are what getItemViewType returns. They must stay within 0 to getViewTypeCount()
     * - 1, which is why they run 0, 1, 2 against a count of 3.
     */
    public static final int feed_type_brewprint = 0;
    public static final int feed_type_beanstash = 1;
    public static final int feed_type_loadmore = 2;

    public static final String tag = "FeedListDetailAdapter";
    FeedListFactory factory;
    /**
     * Formats creation dates as year/month/day, both for the time labels and for the created_time
     * extra sent to the bean stash screen.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Backs getCount and getItem. init_data replaces it with a copy and reloadDataBlocking assigns
     * the loaded list, while reloadData and loadMore change it in place.
     */
    ArrayList<FeedInterface> feeds = new ArrayList<>();
    ArrayList aryList_followers = new ArrayList();
    /**
     * Called when each load started by init_data, reloadData or loadMore completes.
     * reloadDataBlocking never calls it.
     */
    OnLoadingListCompleted onLoadingListCompleted;
    /**
     * Number of pages already loaded. loadMore computes its skip from it and then increments it,
     * and both reload methods set it back to 1.
     */
    int pages = 1;

    /**
     * The first load starts here at once, so the list stays empty until the callback in init_data
     * fills it.
     */
    public FeedListDetailAdapter(Activity activity, Context context, OnLoadingListCompleted onLoadingListCompleted) {
        this.context = context;
        this.activity = activity;
        this.onLoadingListCompleted = onLoadingListCompleted;
        init_data();
    }

    /**
     * Stops a pending load if one is running. Each completion callback also sets factory to null,
     * so after a load has finished, or after an earlier call here, this does nothing.
     */
    public void quitAllJobs() {
        if (factory != null) {
            factory.quitJob();
            factory = null;
        }
    }

    /**
     * Requests the first page (skip 0, limit 5). pages keeps its initial value of 1, so the first
     * loadMore skips 5.
     */
    void init_data() {
        factory = new FeedListFactory(new OnGetFeedsCompleted() {
            @Override
            public void onGetBrewprintFilesCompleted(ArrayList<FeedInterface> feeds) {
                Log.i("", "finished getting data:" + String.valueOf(feeds.size()));
                // Copying the result keeps later in-place changes by reloadData and loadMore off
                // the list object the factory handed over.
                FeedListDetailAdapter.this.feeds = new ArrayList<>(feeds);
                notifyDataSetChanged();
                // Dropping the reference once the load is done leaves quitAllJobs with nothing to
                // stop.
                factory = null;
                onLoadingListCompleted.onLoadingCompleted();
            }
        }, activity);
        factory.getFeedsByPaging(0, 5);
    }



    /**
     * This loads on the calling thread, then replaces feeds with the result and notifies the list
     * together on the UI thread, so no layout sees the new rows before the notification. If the
     * load throws, feeds is left unchanged, and factory keeps pointing at this instance.
     */
    public void reloadDataBlocking(Activity activity, int limit) throws Exception {
        // This factory has no callback because the result comes back as the return value.
        // Overwriting the field means a later quitAllJobs targets this instance, not an earlier
        // asynchronous load.
        factory = new FeedListFactory();
        final ArrayList<FeedInterface> loaded = factory.loadDefaultFeedBlocking(activity, limit);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feeds = loaded;
                notifyDataSetChanged();
            }
        });
        // This runs on the calling thread right after the runnable is posted, so paging is reset
        // even if the UI thread has not yet swapped the list.
        pages = 1;
    }

    /**
     * This requests the first page again, 5 items of each kind. On completion, the cached like and
     * comment state is dropped and the list is replaced with the result.
     */
    public void reloadData() {
        factory = new FeedListFactory(new OnGetFeedsCompleted() {
            @Override
            public void onGetBrewprintFilesCompleted(ArrayList<FeedInterface> feeds) {
                // Clearing every cache entry before the new rows bind makes each row rebuild its
                // FeedCache from the likeCount and commentCount on the fresh Parse object. Counts
                // and like flags changed locally are replaced.
                FeedCacheHelper.clearAllFeedCaches();
                FeedListDetailAdapter.this.feeds.clear();
                notifyDataSetChanged();
                FeedListDetailAdapter.this.feeds.addAll(feeds);
                notifyDataSetChanged();
                factory = null;
                onLoadingListCompleted.onLoadingCompleted();
            }
        }, activity);
        // Reset before the request goes out, so a loadMore started after this counts from the
        // first page again.
        pages = 1;
        factory.getFeedsByPaging(0, 5);
    }

    /**
     * Appends the next page. Worked example: with pages at 1 the request skips 5 and pages becomes
     * 2, and the next call skips 10 and leaves pages at 3.
     */
    public void loadMore() {
        factory = new FeedListFactory(new OnGetFeedsCompleted() {
            @Override
            public void onGetBrewprintFilesCompleted(ArrayList<FeedInterface> feeds) {
                // The size check covers an empty list, where there is nothing to drop. Otherwise
                // the last row is removed before the page is appended. For example, 11 rows lose
                // one to become 10, and a page of 11 items makes 21.
                if (FeedListDetailAdapter.this.feeds.size() > 0) {
                    FeedListDetailAdapter.this.feeds.remove(FeedListDetailAdapter.this.feeds.size() - 1);
                    notifyDataSetChanged();
                }
                FeedListDetailAdapter.this.feeds.addAll(feeds);
                notifyDataSetChanged();
                factory = null;
                onLoadingListCompleted.onLoadingCompleted();
                Log.i(tag, "Finished loading data");
            }
        }, activity);
        // Each page holds up to 5 of each kind, so both queries skip 5 per loaded page.
        factory.getFeedsByPaging(5 * pages++, 5);
    }

    @Override
    public int getCount() {
        // The row count is exactly the size of feeds, load-more rows included.
        return feeds.size();
    }

    @Override
    public FeedInterface getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so an id names a row slot, not a feed, and it
        // changes whenever rows shift.
        return position;
    }

    /**
     * The check goes by runtime class. Any item that is neither a BrewprintFeed nor a
     * BeanStashFeed gets the load-more layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (feeds.get(position) instanceof BrewprintFeed) {
            return feed_type_brewprint;
        } else if (feeds.get(position) instanceof BeanStashFeed) {
            return feed_type_beanstash;
        } else {
            return feed_type_loadmore;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return. The ListView keeps
        // one recycle pool per type, which is what guarantees that a recycled view passed to
        // getView already has the layout its branch expects.
        return 3;
    }

    /**
     * Stores like_all and a set if_update_like flag on the first brewprint or bean stash whose
     * Parse object id equals objectId, then redraws and stops. Load-more rows are skipped. If
     * nothing matches, nothing changes and no redraw is requested.
     */
    public void updateLike(String objectId, int like_all) {
        for (int i = 0; i != feeds.size(); i++) {
            if (feeds.get(i) instanceof BrewprintFeed) {
                BrewprintFeed brewprintFeed = (BrewprintFeed) feeds.get(i);
                if (brewprintFeed.brewprintObject.brewprintParseObject.getObjectId().equals(objectId)) {
                    brewprintFeed.brewprintObject.if_update_like = true;
                    brewprintFeed.brewprintObject.new_like = like_all;
                    notifyDataSetChanged();
                    return;
                }
            } else if (feeds.get(i) instanceof BeanStashFeed) {
                BeanStashFeed beanStashFeed = (BeanStashFeed) feeds.get(i);
                if (beanStashFeed.beanStashParseObject.getObjectId().equals(objectId)) {
                    beanStashFeed.if_update_like = true;
                    beanStashFeed.new_like = like_all;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public View getView(int row_id, View listItemView, ViewGroup parent) {
        // The item and its type are read once, and the type chooses both the layout and the cast
        // below.
        FeedInterface feed_data = getItem(row_id);
        final ViewHolder viewHolder;
        int itemViewType = getItemViewType(row_id);

        // The load-more row binds no data. Its view is inflated when none is recycled and returned
        // unchanged.
        if (itemViewType == feed_type_loadmore) {
            if (listItemView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                listItemView = inflater.inflate(R.layout.feed_list_loadmore, parent, false);
                viewHolder = new ViewHolder();
                listItemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) listItemView.getTag();
            }
            return listItemView;
        } else if (itemViewType == feed_type_brewprint) {
            if (listItemView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                listItemView = inflater.inflate(R.layout.feed_list_detail, parent, false);
                viewHolder = new ViewHolder();
                // The brewprint holder does not look up comment_view here. That field is filled on
                // every bind further down.
                viewHolder.image = (ImageView) listItemView.findViewById(R.id.feed_image);
                viewHolder.authorImage = (CircleImageView) listItemView.findViewById(R.id.feed_detail_author_icon);
                viewHolder.authorName = (TextView) listItemView.findViewById(R.id.feed_detail_author_name);
                viewHolder.authorOrigin = (TextView) listItemView.findViewById(R.id.feed_detail_author_location);
                viewHolder.notes = (TextView) listItemView.findViewById(R.id.feed_brewprint_note);
                viewHolder.like_count = (TextView) listItemView.findViewById(R.id.feed_like_number);
                viewHolder.comment_layout = (LinearLayout) listItemView.findViewById(R.id.feed_rl_comment_like);
                viewHolder.comment_count = (TextView) listItemView.findViewById(R.id.feed_comment_number);
                viewHolder.like_indicator = (ImageView) listItemView.findViewById(R.id.feed_like_icon);
                viewHolder.brewprint_created_time = (TextView) listItemView.findViewById(R.id.feed_detail_updated_time);
                listItemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) listItemView.getTag();
            }

            final BrewprintFeed brewprintFeed = (BrewprintFeed) feed_data;
            // Shows the Parse object's creation date through sdf, for example 2 March of some year
            // as yyyy/03/02.
            viewHolder.brewprint_created_time.setText(sdf.format(brewprintFeed.brewprintObject.brewprintParseObject.getCreatedAt()));

            // The avatar is first set to the default head so that a recycled view never keeps the
            // previous row's picture while this row's profile is pending or missing.
            Picasso.with(context)
                    .load(R.drawable.profile_head)
                    .placeholder(R.drawable.profile_head)
                    .error(R.drawable.profile_head)
                    .into(viewHolder.authorImage);

            // The author profile is fetched once per feed. The result is kept in feedUserObject,
            // so later binds skip the fetch and attach the avatar's click listener. Until then a
            // recycled row shows no author and its avatar opens nothing.
            if (brewprintFeed.feedUserObject == null) {
                viewHolder.authorName.setText("");
                viewHolder.authorOrigin.setText("");
                viewHolder.authorImage.setOnClickListener(null);
                // The callback fills the holder that was bound when the fetch started, and stores
                // the profile on the feed so the next bind takes the cached branch. An exception
                // while applying the profile is only logged. A null profile changes nothing, and
                // the next bind fetches again.
                new GetProfileAsync(new onGetProfileCompleted() {
                    @Override
                    public void onTaskCompleted(ProfileObject profile) {
                        if (profile != null) {
                            try {
                                brewprintFeed.feedUserObject = new FeedUserObject(profile.name, profile.icon, profile.location);
                                PicassoHelper.PicassoLoadTo(context, profile.icon, R.drawable.profile_head, R.drawable.profile_head, viewHolder.authorImage);
                                viewHolder.authorName.setText(profile.name);
                                viewHolder.authorOrigin.setText(profile.location);
                            } catch (Exception e) {
                                ApplicationUtils.logcat(tag, "Get pfrofile async error : " + e.getMessage());
                            }
                        }
                    }
                }).execute(brewprintFeed.brewprintObject.brewprintParseObject.getString("userId"), GlobalSettings.getAccount(context).second);
            } else {
                // Cached branch. It applies the stored name, location and icon, and only here
                // attaches the avatar click that opens the author's profile with follow set to
                // true.
                PicassoHelper.PicassoLoadTo(context, brewprintFeed.feedUserObject.userIcon, R.drawable.profile_head, R.drawable.profile_head, viewHolder.authorImage);
                viewHolder.authorName.setText(brewprintFeed.feedUserObject.userName);
                viewHolder.authorOrigin.setText(brewprintFeed.feedUserObject.userOrigin);
                viewHolder.authorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_profile = new Intent(context, UserProfileActivity.class);
                        Bundle data = new Bundle();
                        data.putString("id", brewprintFeed.brewprintObject.brewprintParseObject.getString("userId"));
                        data.putString("name", brewprintFeed.feedUserObject.userName);
                        data.putString("location", brewprintFeed.feedUserObject.userOrigin);
                        data.putBoolean("follow", true);
                        intent_profile.putExtras(data);
                        context.startActivity(intent_profile);
                    }
                });
            }

            // The note text comes straight from the Parse object's note field on every bind.
            viewHolder.notes.setText(brewprintFeed.brewprintObject.brewprintParseObject.getString("note"));

            String obj_id = brewprintFeed.brewprintObject.brewprintParseObject.getObjectId();
            // The cache entry is keyed by the Parse object id and created from the object's
            // likeCount and commentCount only when absent. For example, likeCount 3 starts the
            // entry at 3, a like tap raises it to 4, and every later bind shows 4 until the caches
            // are cleared.
            FeedCache feed_cache = FeedCacheHelper.getFeedCacheById(obj_id);
            if (feed_cache == null) {
                feed_cache = FeedCacheHelper.addFeedCache(obj_id, brewprintFeed.brewprintObject.brewprintParseObject.getInt("likeCount"), brewprintFeed.brewprintObject.brewprintParseObject.getInt("commentCount"));
            }
            viewHolder.like_count.setText(String.valueOf(feed_cache.likecount) + " " + context.getResources().getString(R.string._Likes));
            viewHolder.comment_count.setText(String.valueOf(feed_cache.commentcount) + " " + context.getResources().getString(R.string._Comments));
            // Opens comments for this brewprint with table "brewprint", the holder's like flag,
            // the like count and the cache id. The cache is read again at click time, so a count
            // changed by a like tap after binding is what gets sent.
            viewHolder.comment_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String obj_id = brewprintFeed.brewprintObject.brewprintParseObject.getObjectId();
                    FeedCache feed_cache = FeedCacheHelper.getFeedCacheById(obj_id);
                    Intent intent_comment = new Intent(context, CommentActivity.class);
                    Bundle data = new Bundle();
                    data.putString("targetid", brewprintFeed.brewprintObject.brewprintParseObject.getObjectId());
                    data.putString("table", "brewprint");
                    int likes;
                    // When reading the count throws, likes falls back to 0.
                    try {
                        likes = feed_cache.likecount;
                    } catch (Exception e) {
                        e.printStackTrace();
                        likes = 0;
                    }
                    data.putBoolean("ifLike", viewHolder.if_like);
                    data.putInt("likes", likes);
                    data.putString("cacheid", feed_cache.idkey);
                    intent_comment.putExtras(data);
                    context.startActivity(intent_comment);
                }
            });

            final ParseObject parseObject = brewprintFeed.brewprintObject.brewprintParseObject;
            // Whether graphPhoto is present decides both what the image shows and how its click is
            // set up.
            ParseFile parseFile_graph = parseObject.getParseFile("graphPhoto");
            if (parseFile_graph != null) {
                PicassoHelper.PicassoLoadTo(context, parseFile_graph.getUrl(), R.drawable.feed_loading_picandbrewprint, R.drawable.feed_loading_picandbrewprint, viewHolder.image);
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RecipeNewActivity.class);
                        // The sticky event is posted before startActivity, so it is already held
                        // by the bus when the opened screen subscribes. The extras add the id, the
                        // photo URL or an empty string, and the current like flag.
                        EventBus.getDefault().postSticky(new BrewprintStickyEvent(brewprintFeed));
                        Bundle data = new Bundle();
                        data.putString("id", parseObject.getObjectId());
                        if (parseObject.getParseFile("photo") != null) {
                            data.putString("photo_path", parseObject.getParseFile("photo").getUrl());
                        } else {
                            data.putString("photo_path", "");
                        }
                        data.putBoolean("like", viewHolder.if_like);
                        intent.putExtras(data);
                        context.startActivity(intent);
                    }
                });
            } else {
                // With no graph file, the large logo is shown, with the loading drawable as
                // placeholder and error image.
                Picasso.with(context)
                        .load(R.drawable.priveza_big_logo)
                        .placeholder(R.drawable.feed_loading_picandbrewprint)
                        .error(R.drawable.feed_loading_picandbrewprint)
                        .into(viewHolder.image);
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the graph branch, this click also sets
                        // MainActivity.mCurrentFragment to FEED_FRAGMENT before opening the recipe
                        // screen.
                        MainActivity.mCurrentFragment = MainActivity.FEED_FRAGMENT;
                        Intent intent = new Intent(context, RecipeNewActivity.class);
                        EventBus.getDefault().postSticky(new BrewprintStickyEvent(brewprintFeed));
                        Bundle data = new Bundle();
                        data.putString("id", parseObject.getObjectId());
                        if (parseObject.getParseFile("photo") != null) {
                            data.putString("photo_path", parseObject.getParseFile("photo").getUrl());
                        } else {
                            data.putString("photo_path", "");
                        }
                        data.putBoolean("like", viewHolder.if_like);
                        intent.putExtras(data);
                        context.startActivity(intent);
                    }
                });
            }

            String user_id = GlobalSettings.getAccount(context).first;
            // if_init_like is set before the query starts, so rebinding this row while the query
            // is still pending does not send a second one. If the query fails, the flag stays set
            // and the stored if_like in the cache is used from then on. Until the query answers,
            // a recycled holder takes the cached state instead of the previous row's.
            viewHolder.if_like = feed_cache.if_like;
            if (!brewprintFeed.if_init_like) {
                brewprintFeed.if_init_like = true;
                // Looks for Activity rows of the like type that point at this brewprint and come
                // from the current user. Any row at all counts as liked.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
                query.whereEqualTo("brewprint", brewprintFeed.brewprintObject.brewprintParseObject);
                query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
                query.whereEqualTo("fromUser", user_id);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> parse_like_objects, ParseException e) {
                        if (e == null) {
                            String obj_id = brewprintFeed.brewprintObject.brewprintParseObject.getObjectId();
                            // The entry is read again, and recreated from the Parse counts if
                            // absent, because the one read at bind time may have left the helper
                            // meanwhile, for instance when reloadData cleared all caches.
                            FeedCache feed_cache = FeedCacheHelper.getFeedCacheById(obj_id);
                            if (feed_cache == null) {
                                feed_cache = FeedCacheHelper.addFeedCache(obj_id, brewprintFeed.brewprintObject.brewprintParseObject.getInt("likeCount"), brewprintFeed.brewprintObject.brewprintParseObject.getInt("commentCount"));
                            }
                            if (parse_like_objects.size() > 0) {
                                viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
                                viewHolder.if_like = true;
                                viewHolder.parse_like_objects = parse_like_objects;
                                brewprintFeed.if_user_like = true;
                                feed_cache.if_like = true;
                            } else {
                                viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
                                viewHolder.if_like = false;
                                brewprintFeed.if_user_like = false;
                                feed_cache.if_like = false;
                            }
                            // Saving keeps the answer in the cache, which is the only source of
                            // like state for every later bind of this feed.
                            feed_cache.save();
                        }
                        // lock_like is cleared whether or not the query succeeded.
                        viewHolder.lock_like = false;
                    }
                });
            } else {
                // Later binds take the icon and holder flag only from the cache, which like taps
                // keep current.
                if (feed_cache.if_like) {
                    viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
                    viewHolder.if_like = true;
                } else {
                    viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
                    viewHolder.if_like = false;
                }
            }

            // Looked up on every bind because the brewprint holder setup leaves this field empty.
            viewHolder.comment_view = (ImageView) listItemView.findViewById(R.id.feed_comment_icon);
            viewHolder.comment_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String obj_id = brewprintFeed.brewprintObject.brewprintParseObject.getObjectId();
                    FeedCache feed_cache = FeedCacheHelper.getFeedCacheById(obj_id);
                    Intent intent_comment = new Intent(context, CommentActivity.class);
                    Bundle data = new Bundle();
                    data.putString("targetid", brewprintFeed.brewprintObject.brewprintParseObject.getObjectId());
                    data.putString("table", "brewprint");
                    int likes;
                    try {
                        likes = feed_cache.likecount;
                    } catch (Exception e) {
                        e.printStackTrace();
                        likes = 0;
                    }
                    data.putBoolean("ifLike", viewHolder.if_like);
                    data.putInt("likes", likes);
                    data.putString("cacheid", feed_cache.idkey);
                    intent_comment.putExtras(data);
                    context.startActivity(intent_comment);
                }
            });

            // The toggle is optimistic: the cache, the icon and the label change at once, and the
            // server change follows in the background. Example: the cache says liked with 4, a tap
            // shows the default icon and "3 Likes", saves, then deletes every matching like
            // Activity row for this user. Tapping again calls likeBrewprint and shows 4.
            viewHolder.like_indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String obj_id = brewprintFeed.brewprintObject.brewprintParseObject.getObjectId();
                    FeedCache feed_cache = FeedCacheHelper.getFeedCacheById(obj_id);
                    // The direction is chosen from the cache's like flag, not from the holder, so
                    // it matches what the icon was last set to for this feed.
                    if (feed_cache.if_like) {
                        viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
                        feed_cache.likecount--;
                        feed_cache.if_like = false;
                        feed_cache.save();
                        viewHolder.like_count.setText(String.valueOf(feed_cache.likecount) + " " + context.getResources().getString(R.string._Likes));
                        viewHolder.if_like = false;
                        ParseQuery<ParseObject> unlikeQuery = ParseQuery.getQuery("Activity");
                        unlikeQuery.whereEqualTo("brewprint", brewprintFeed.brewprintObject.brewprintParseObject);
                        unlikeQuery.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
                        unlikeQuery.whereEqualTo("fromUser", GlobalSettings.getAccount(context).first);
                        unlikeQuery.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> parse_like_objects, ParseException e) {
                                if (e == null) {
                                    Log.i("activity list deleting", String.valueOf(parse_like_objects.size()));
                                    if (parse_like_objects.size() > 0) {
                                        for (int i = 0; i != parse_like_objects.size(); i++) {
                                            Log.i("deleting", parse_like_objects.get(i).getObjectId());
                                            parse_like_objects.get(i).deleteInBackground();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        LikeHelper like_helper = new LikeHelper();
                        like_helper.likeBrewprint(brewprintFeed.brewprintObject.brewprintParseObject, context);
                        feed_cache.likecount++;
                        feed_cache.if_like = true;
                        feed_cache.save();
                        viewHolder.like_count.setText(String.valueOf(feed_cache.likecount) + " " + context.getResources().getString(R.string._Likes));
                        viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
                        viewHolder.if_like = true;
                    }
                }
            });
            return listItemView;
        } else if (itemViewType == feed_type_beanstash) {
            //bean stash
            final BeanStashFeed beanStashFeed = (BeanStashFeed) feed_data;
            // Bean stash holder setup. The tag is set only after binding, further down, so both
            // new and recycled views pass through that call.
            if (listItemView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                listItemView = inflater.inflate(R.layout.feed_list_beanstashdetail, parent, false);
                viewHolder = new ViewHolder();
                // Marks holders built for the bean stash layout. The other layouts keep the
                // default false.
                viewHolder.if_bean_stash = true;
                viewHolder.llBeanDetail = (LinearLayout) listItemView.findViewById(R.id.feed_beanstash_ll_details);
                viewHolder.rightLayout = (RelativeLayout) listItemView.findViewById(R.id.feed_beanstash_rightlayout);
                viewHolder.image = (ImageView) listItemView.findViewById(R.id.feed_beanstash_detail_photo);

                viewHolder.authorImage = (CircleImageView) listItemView.findViewById(R.id.feed_detail_author_icon);
                viewHolder.authorName = (TextView) listItemView.findViewById(R.id.feed_detail_author_name);
                viewHolder.authorOrigin = (TextView) listItemView.findViewById(R.id.feed_detail_author_location);
                viewHolder.notes = (TextView) listItemView.findViewById(R.id.feed_brewprint_note);
                viewHolder.like_count = (TextView) listItemView.findViewById(R.id.feed_like_number);
                viewHolder.comment_count = (TextView) listItemView.findViewById(R.id.feed_comment_number);
                viewHolder.like_indicator = (ImageView) listItemView.findViewById(R.id.feed_like_icon);
                viewHolder.comment_layout = (LinearLayout) listItemView.findViewById(R.id.feed_rl_comment_like);

                viewHolder.beanName = (TextView) listItemView.findViewById(R.id.feed_beanstash_detail_beanname);
                viewHolder.ratingBar = (RatingBar) listItemView.findViewById(R.id.feed_beanstash_detail_ratingbar);
                viewHolder.beanState = (TextView) listItemView.findViewById(R.id.feed_beanstash_detail_beanState);
                viewHolder.beanFarm = (TextView) listItemView.findViewById(R.id.feed_beanstash_detail_beanFarm);
                viewHolder.comment_view = (ImageView) listItemView.findViewById(R.id.feed_comment_icon);
                viewHolder.like_indicator = (ImageView) listItemView.findViewById(R.id.feed_like_icon);
                viewHolder.beanUpdatedTime = (TextView) listItemView.findViewById(R.id.feed_detail_updated_time);
            } else {
                viewHolder = (ViewHolder) listItemView.getTag();
            }

            viewHolder.beanUpdatedTime.setText(sdf.format(beanStashFeed.beanStashParseObject.getCreatedAt()));

            // Only the exact status "GreenBean" takes the green label in black with the variety as
            // name. Any other status takes the roasted label in brown with the bean name.
            if (beanStashFeed.beanStashParseObject.getString("status").contentEquals("GreenBean")) {
                viewHolder.beanState.setText(context.getResources().getString(R.string.string_green_bean));
                viewHolder.beanState.setTextColor(context.getResources().getColor(R.color.black));

                // A name starting with an underscore is passed through
                // ApplicationUtils.getOriginStr (3 for varieties, 4 for bean names), and any other
                // name is shown as is. A null name leaves beanName with the text it already had.
                if (beanStashFeed.beanStash.getVariety() != null)
                    if (beanStashFeed.beanStash.getVariety().startsWith("_"))
                        viewHolder.beanName.setText(ApplicationUtils.getOriginStr(context, 3, beanStashFeed.beanStash.getVariety()));
                    else
                        viewHolder.beanName.setText(beanStashFeed.beanStash.getVariety());
            } else {
                viewHolder.beanState.setText(context.getResources().getString(R.string.string_roasted_bean));
                viewHolder.beanState.setTextColor(context.getResources().getColor(R.color.priveza_brown));

                if (beanStashFeed.beanStash.getBeanName() != null)
                    if (beanStashFeed.beanStash.getBeanName().startsWith("_"))
                        viewHolder.beanName.setText(ApplicationUtils.getOriginStr(context, 4, beanStashFeed.beanStash.getBeanName()));
                    else
                        viewHolder.beanName.setText(beanStashFeed.beanStash.getBeanName());
            }

            viewHolder.beanFarm.setText(beanStashFeed.beanStash.getFarmName());
            // The rating bar is disabled, so it only displays getRate and cannot be changed from
            // the list.
            viewHolder.ratingBar.setEnabled(false);

            // Setting the tag after binding is harmless for recycled views, which already carry
            // this same holder.
            listItemView.setTag(viewHolder);

            // Same cache rule as for brewprints: created from the Parse likeCount and commentCount
            // only when no entry exists for this object id.
            FeedCache feed_cache = FeedCacheHelper.getFeedCacheById(beanStashFeed.beanStashParseObject.getObjectId());
            if (feed_cache == null) {
                feed_cache = FeedCacheHelper.addFeedCache(beanStashFeed.beanStashParseObject.getObjectId(), beanStashFeed.beanStashParseObject.getInt("likeCount"), beanStashFeed.beanStashParseObject.getInt("commentCount"));
            }

            // The holder takes the cached like state first, so until the query answers it does not
            // carry the previous row's value.
            viewHolder.if_like = feed_cache.if_like;
            // As with brewprints, the flag is set before the query, so each feed sends at most one
            // like query, and rebinding while it is pending sends none.
            if (!beanStashFeed.if_init_like) {
                beanStashFeed.if_init_like = true;
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
                // Same like query as for brewprints, but matched on the beanStash pointer instead
                // of brewprint.
                query.whereEqualTo("beanStash", beanStashFeed.beanStashParseObject);
                query.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
                query.whereEqualTo("fromUser", GlobalSettings.getAccount(context).first);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> parse_like_objects, ParseException e) {
                        if (e == null) {
                            Log.i("activity list", String.valueOf(parse_like_objects.size()));
                            FeedCache feed_cache = FeedCacheHelper.getFeedCacheById(beanStashFeed.beanStashParseObject.getObjectId());
                            if (parse_like_objects.size() > 0) {
                                viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
                                viewHolder.if_like = true;
                                viewHolder.parse_like_objects = parse_like_objects;
                                beanStashFeed.if_user_like = true;
                                feed_cache.if_like = true;
                            } else {
                                viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
                                viewHolder.if_like = false;
                                beanStashFeed.if_user_like = false;
                                feed_cache.if_like = false;
                            }
                            // The saved flag is what later binds read in place of another query.
                            feed_cache.save();
                        }
                        viewHolder.lock_like = false;
                    }
                });
            } else {
                // This branch also sets beanStashFeed.if_user_like, which the three detail clicks
                // send as the like extra.
                if (feed_cache.if_like) {
                    viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
                    viewHolder.if_like = true;
                    beanStashFeed.if_user_like = true;
                } else {
                    viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
                    viewHolder.if_like = false;
                    beanStashFeed.if_user_like = false;
                }
            }

            // The photo URL from the bean stash is loaded with the large logo as both placeholder
            // and error image.
            PicassoHelper.PicassoLoadTo(context, beanStashFeed.beanStash.getPhoto(), R.drawable.priveza_big_logo, R.drawable.priveza_big_logo, viewHolder.image);

            viewHolder.ratingBar.setRating(beanStashFeed.beanStash.getRate());

            // The right layout, the image and the detail block all open ViewBeanStashActivity the
            // same way: a sticky event with the feed, then the object id, the feed's if_user_like
            // and its created date as extras.
            viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeanStashStickyEvent beanStashEvent = new BeanStashStickyEvent(beanStashFeed);
                    EventBus.getDefault().postSticky(beanStashEvent);
                    Bundle mBundle = new Bundle();
                    Intent intent = new Intent(context, ViewBeanStashActivity.class);
                    Log.i(tag, "objectId " + String.valueOf(beanStashFeed.if_user_like));
                    mBundle.putString("objectId", beanStashFeed.beanStashParseObject.getObjectId());
                    mBundle.putBoolean("like", beanStashFeed.if_user_like);
                    // created_time is formatted from the feed's createdDate, not from the Parse
                    // object's getCreatedAt used for the row label.
                    mBundle.putString("created_time", sdf.format(beanStashFeed.createdDate));
                    intent.putExtras(mBundle);
                    context.startActivity(intent);

                }
            });

            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeanStashStickyEvent beanStashEvent = new BeanStashStickyEvent(beanStashFeed);
                    EventBus.getDefault().postSticky(beanStashEvent);

                    Bundle mBundle = new Bundle();
                    Intent intent = new Intent(context, ViewBeanStashActivity.class);

                    Log.i(tag, "objectId " + String.valueOf(beanStashFeed.if_user_like));
                    mBundle.putString("objectId", beanStashFeed.beanStashParseObject.getObjectId());
                    mBundle.putBoolean("like", beanStashFeed.if_user_like);
                    mBundle.putString("created_time", sdf.format(beanStashFeed.createdDate));
                    intent.putExtras(mBundle);
                    context.startActivity(intent);

                }
            });

            viewHolder.llBeanDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeanStashStickyEvent beanStashEvent = new BeanStashStickyEvent(beanStashFeed);
                    EventBus.getDefault().postSticky(beanStashEvent);
                    Bundle mBundle = new Bundle();
                    Intent intent = new Intent(context, ViewBeanStashActivity.class);
                    mBundle.putString("objectId", beanStashFeed.beanStashParseObject.getObjectId());
                    mBundle.putBoolean("like", beanStashFeed.if_user_like);
                    mBundle.putString("created_time", sdf.format(beanStashFeed.createdDate));
                    intent.putExtras(mBundle);
                    context.startActivity(intent);
                }
            });


            // Profile fetch as for brewprints. Here the callback also requests a redraw, so the
            // row rebinds through the cached branch and gets its avatar click listener without
            // waiting for a scroll.
            if (beanStashFeed.feedUserObject == null) {
                viewHolder.authorName.setText("");
                viewHolder.authorOrigin.setText("");
                viewHolder.authorImage.setOnClickListener(null);
                new GetProfileAsync(new onGetProfileCompleted() {
                    @Override
                    public void onTaskCompleted(ProfileObject profile) {
                        if (profile != null) {
                            beanStashFeed.feedUserObject = new FeedUserObject(profile.name, profile.icon, profile.location);
                            PicassoHelper.PicassoLoadTo(context, profile.icon, R.drawable.profile_head, R.drawable.profile_head, viewHolder.authorImage);
                            notifyDataSetChanged();
                            viewHolder.authorName.setText(profile.name);
                            viewHolder.authorOrigin.setText(profile.location);
                        }
                    }
                }).execute(beanStashFeed.beanStashParseObject.getString("userId"), GlobalSettings.getAccount(context).second);
            } else {
                // Cached branch. It applies the stored profile and attaches the avatar click that
                // opens the author's profile.
                PicassoHelper.PicassoLoadTo(context, beanStashFeed.feedUserObject.userIcon, R.drawable.profile_head, R.drawable.profile_head, viewHolder.authorImage);
                viewHolder.authorName.setText(beanStashFeed.feedUserObject.userName);
                viewHolder.authorOrigin.setText(beanStashFeed.feedUserObject.userOrigin);

                viewHolder.authorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_profile = new Intent(context, UserProfileActivity.class);
                        Bundle data = new Bundle();
                        data.putString("id", beanStashFeed.beanStashParseObject.getString("userId"));
                        data.putString("name", beanStashFeed.feedUserObject.userName);
                        data.putString("location", beanStashFeed.feedUserObject.userOrigin);
                        data.putBoolean("follow", true);
                        intent_profile.putExtras(data);
                        context.startActivity(intent_profile);
                    }
                });
            }

            // Counts come from the cache entry, so local like taps are reflected here.
            viewHolder.like_count.setText(feed_cache.likecount + " " + context.getResources().getString(R.string._Likes));
            viewHolder.comment_count.setText(feed_cache.commentcount + " " + context.getResources().getString(R.string._Comments));

            // Opens comments with table "beanStash". It is otherwise the same as the brewprint
            // comment click, reading the cache again at click time.
            viewHolder.comment_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedCache feed_cache = FeedCacheHelper.getFeedCacheById(beanStashFeed.beanStashParseObject.getObjectId());
                    Intent intent_comment = new Intent(context, CommentActivity.class);
                    Bundle data = new Bundle();
                    data.putString("targetid", beanStashFeed.beanStashParseObject.getObjectId());
                    data.putString("table", "beanStash");
                    int likes;
                    try {
                        likes = feed_cache.likecount;
                    } catch (Exception e) {
                        e.printStackTrace();
                        likes = 0;
                    }
                    data.putBoolean("ifLike", viewHolder.if_like);
                    data.putInt("likes", likes);
                    data.putString("cacheid", feed_cache.idkey);
                    intent_comment.putExtras(data);
                    context.startActivity(intent_comment);
                }
            });

            viewHolder.comment_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedCache feed_cache = FeedCacheHelper.getFeedCacheById(beanStashFeed.beanStashParseObject.getObjectId());
                    Intent intent_comment = new Intent(context, CommentActivity.class);
                    Bundle data = new Bundle();
                    data.putString("targetid", beanStashFeed.beanStashParseObject.getObjectId());
                    data.putString("table", "beanStash");
                    int likes;
                    try {
                        likes = feed_cache.likecount;
                    } catch (Exception e) {
                        e.printStackTrace();
                        likes = 0;
                    }
                    data.putBoolean("ifLike", viewHolder.if_like);
                    data.putInt("likes", likes);
                    data.putString("cacheid", feed_cache.idkey);
                    intent_comment.putExtras(data);
                    context.startActivity(intent_comment);
                }
            });

            // Same optimistic toggle as for brewprints. Unliking deletes the matching Activity
            // rows in the background, and liking goes through likeBeanStash. In both cases the
            // cache is saved before the server call completes.
            viewHolder.like_indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedCache feed_cache = FeedCacheHelper.getFeedCacheById(beanStashFeed.beanStashParseObject.getObjectId());
                    if (feed_cache.if_like) {
                        viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_default);
                        feed_cache.likecount--;
                        viewHolder.like_count.setText(String.valueOf(feed_cache.likecount) + " " + context.getResources().getString(R.string._Likes));
                        feed_cache.if_like = false;
                        feed_cache.save();
                        viewHolder.if_like = false;

                        ParseQuery<ParseObject> unlikeQuery = ParseQuery.getQuery("Activity");
                        unlikeQuery.whereEqualTo("beanStash", beanStashFeed.beanStashParseObject);
                        unlikeQuery.whereEqualTo(UserActivity.type.field_name, UserActivity.type.field_val_like);
                        unlikeQuery.whereEqualTo("fromUser", GlobalSettings.getAccount(context).first);
                        unlikeQuery.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> parse_like_objects, ParseException e) {
                                if (e == null) {
                                    Log.i("activity list deleting", String.valueOf(parse_like_objects.size()));
                                    if (parse_like_objects.size() > 0) {
                                        for (int i = 0; i != parse_like_objects.size(); i++) {
                                            Log.i("deleting", parse_like_objects.get(i).getObjectId());
                                            parse_like_objects.get(i).deleteInBackground();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        LikeHelper like_helper = new LikeHelper();
                        like_helper.likeBeanStash(beanStashFeed.beanStashParseObject, context);
                        feed_cache.likecount++;
                        viewHolder.like_count.setText(String.valueOf(feed_cache.likecount) + " " + context.getResources().getString(R.string._Likes));
                        feed_cache.if_like = true;
                        feed_cache.save();
                        // if_like ends true because the assignment two lines below overwrites this
                        // one.
                        viewHolder.if_like = false;
                        viewHolder.like_indicator.setBackgroundResource(R.drawable.icon_like_active);
                        viewHolder.if_like = true;
                    }
                }
            });
            return listItemView;
        }
        // Reached only for a type outside the three constants, which getItemViewType never
        // returns.
        return null;
    }

    /**
     * One holder class serves all three layouts. Each layout's setup fills only the fields it
     * uses, and the load-more holder fills none.
     */
    static class ViewHolder {
        TextView text;
        ImageView image;
        CircleImageView authorImage;
        TextView authorName;
        TextView authorOrigin;
        TextView notes;
        TextView like_count;
        TextView comment_count;
        ImageView comment_view;
        TextView brewprint_created_time;
        /**
         * True only for holders made by the bean stash setup.
         */
        public Boolean if_bean_stash = false;

        //for like function
        ImageView like_indicator;
        /**
         * Mirrors the cached like state for this row. The comment and detail clicks pass it on as
         * an extra.
         */
        Boolean if_like = false;
        /**
         * The like Activity rows found by the first like query, set only when it found any.
         */
        List<ParseObject> parse_like_objects;
        /**
         * Starts true and is set to false when the first like query for the bound feed answers,
         * whether or not the query succeeded.
         */
        Boolean lock_like = true;
        Boolean initialized = false;
        LinearLayout comment_layout;

        //for bean stash
        TextView beanName;
        TextView beanState;
        public TextView beanFarm;
        RatingBar ratingBar;
        LinearLayout llBeanDetail;
        RelativeLayout rightLayout;
        TextView beanUpdatedTime;

    }

}
