package com.priveza.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.garravio.home.FeedFragment;
import com.garravio.home.FeedListDetailAdapter;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.acaiacoffee.newfeed.LoadMoreFeed;
import com.priveza.coffeescale.R;
import com.priveza.feed.BeanStashFeed;
import com.priveza.feed.BrewprintFeed;
import com.priveza.feed.FeedInterface;
import com.priveza.feed.FeedUserObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Draft for the lead (FeedFragment reaches MainActivity). Needs the backends of tools/services.sh. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    private static String id(FeedInterface f) {
        return f instanceof BrewprintFeed ? ((BrewprintFeed) f).brewprintObject.brewprintParseObject.getObjectId()
                : f instanceof BeanStashFeed ? ((BeanStashFeed) f).beanStashParseObject.getObjectId() : "more";
    }

    private static List<String> ids(FeedListDetailAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(id(adapter.getItem(i)));
        }
        return ids;
    }

    private static void pull(PullToRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 900, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
    }

    @Test
    public void feedShowsSharedItemsRefreshesLoadsMoreAndLikes() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        Social.logIn(host, "Reader");
        List<String> saved = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            saved.add(0, Social.save("brewprint", "userId", "u", "note", "b" + i, "shareTime", new Date()).getObjectId());
            saved.add(0, Social.save("beanStash", "userId", "u", "status", "GreenBean", "shareTime", new Date()).getObjectId());
        }
        FeedFragment fragment = new FeedFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Leaving during the first load: the feed loads again on return.
        controller.pause().resume();
        View spinner = fragment.getView().findViewById(R.id.progressBar1);
        Social.waitFor(() -> spinner.getVisibility() == View.INVISIBLE);
        PullToRefreshListView pullView = fragment.getView().findViewById(R.id.pull_refresh_list);
        FeedListDetailAdapter adapter = (FeedListDetailAdapter) pullView.getRefreshableView().getAdapter();
        assertEquals(saved.subList(0, 10), ids(adapter).subList(0, 10));
        assertTrue(adapter.getItem(adapter.getCount() - 1) instanceof LoadMoreFeed);

        // Load more: the next rows of each kind follow, none twice.
        adapter.loadMore();
        Social.waitFor(() -> ids(adapter).contains(saved.get(10)) && ids(adapter).contains(saved.get(11)));
        Set<String> unique = new HashSet<>(ids(adapter));
        assertEquals(adapter.getCount(), unique.size());

        // Pull to refresh keeps the bean stashes and the footer.
        pull(pullView);
        Social.waitFor(() -> ids(adapter).size() == 11);
        assertEquals(saved.subList(0, 10), ids(adapter).subList(0, 10));
        assertTrue(adapter.getItem(10) instanceof LoadMoreFeed);
        // Reloading shows the first page again.
        FeedInterface shown = adapter.getItem(0);
        adapter.reloadData();
        Social.waitFor(() -> adapter.getItem(0) != shown);
        assertEquals(saved.subList(0, 10), ids(adapter).subList(0, 10));

        // Like and unlike a bean stash from its row.
        ListView list = pullView.getRefreshableView();
        View row = adapter.getView(0, null, list);
        // The row's like lookup answers first, as it does before a person can tap; an answer after
        // the tap would put back the state from before the like.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        ParseObject stash = ParseQuery.getQuery("beanStash").get(saved.get(0));
        row.findViewById(R.id.feed_like_icon).performClick();
        Social.waitFor(() -> ParseQuery.getQuery("beanStash").get(stash.getObjectId()).getInt("likeCount") == 1);
        row.findViewById(R.id.feed_like_icon).performClick();
        Social.waitFor(() -> ParseQuery.getQuery("beanStash").get(stash.getObjectId()).getInt("likeCount") == 0);

        // A recycled row bound to a feed not looked up yet keeps neither the last row's like nor its author.
        row.findViewById(R.id.feed_like_icon).performClick();
        ((BeanStashFeed) adapter.getItem(2)).if_init_like = false;
        adapter.getView(2, row, list).findViewById(R.id.feed_rl_comment_like).performClick();
        assertFalse(shadowOf(host).getNextStartedActivity().getBooleanExtra("ifLike", true));
        ((BrewprintFeed) adapter.getItem(1)).feedUserObject = new FeedUserObject("Ann", null, "Oslo");
        ((BrewprintFeed) adapter.getItem(3)).feedUserObject = null;
        View brew = adapter.getView(3, adapter.getView(1, null, list), list);
        brew.findViewById(R.id.feed_detail_author_icon).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        // The rows' like lookups answer in this test, not in the next one.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }
}
