/*
 * Robolectric test of paged feed building. Shared brewprints and bean stashes come back newest
 * first, a row marked deleted is left out, and each page ends with a LoadMoreFeed footer. The
 * first page comes from the blocking loader. The next page comes through getFeedsByPaging, whose
 * callback fills a list that the test waits on.
 */
package com.priveza.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.parse.ParseObject;
import com.priveza.acaiacoffee.newfeed.LoadMoreFeed;
import com.priveza.feed.BeanStashFeed;
import com.priveza.feed.BrewprintFeed;
import com.priveza.feed.FeedInterface;
import com.priveza.feed.FeedListFactory;
import com.priveza.feed.OnGetFeedsCompleted;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Needs the backends of tools/services.sh. */
@RunWith(RobolectricTestRunner.class)
public class FeedListFactoryTest {

    /**
     * Reduces a feed item to the Parse object id it wraps, or to more for any other type such as
     * the footer, so orders can be compared as strings.
     */
    private static String id(FeedInterface f) {
        return f instanceof BrewprintFeed ? ((BrewprintFeed) f).brewprintObject.brewprintParseObject.getObjectId()
                : f instanceof BeanStashFeed ? ((BeanStashFeed) f).beanStashParseObject.getObjectId() : "more";
    }

    @Test
    public void sharedBrewprintsAndStashesNewestFirstThenLoadMore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Social.logIn(activity, "Ann");
        List<String> saved = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Inserting at index 0 keeps saved newest first: after the loop it holds stash2,
            // brewprint2, stash1, brewprint1, stash0, brewprint0.
            saved.add(0, Social.save("brewprint", "userId", "u", "note", "b" + i, "shareTime", new Date()).getObjectId());
            saved.add(0, Social.save("beanStash", "userId", "u", "status", "GreenBean", "shareTime", new Date()).getObjectId());
        }
        // The newest row of all is a deleted brewprint, so if it were included the first page
        // would no longer start with saved's entries.
        Social.save("brewprint", "userId", "u", "note", "deleted", "delete", true, "shareTime", new Date());

        // With 2 as the argument, the first page is the four newest saved rows in order, followed
        // by the footer.
        List<FeedInterface> first = new FeedListFactory().loadDefaultFeedBlocking(activity, 2);
        assertEquals(5, first.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(saved.get(i), id(first.get(i)));
        }
        assertTrue(first.get(4) instanceof LoadMoreFeed);

        final List<FeedInterface> more = new ArrayList<>();
        new FeedListFactory(new OnGetFeedsCompleted() {
            @Override
            public void onGetBrewprintFilesCompleted(ArrayList<FeedInterface> feeds) {
                more.addAll(feeds);
            }
        }, activity).getFeedsByPaging(2, 2);
        // The paged call returns through the callback, so the list is awaited; it must start with
        // saved entries 4 and 5, stash0 and brewprint0, the two oldest rows.
        Social.waitFor(() -> !more.isEmpty());
        assertEquals(saved.get(4), id(more.get(0)));
        assertEquals(saved.get(5), id(more.get(1)));
        assertTrue(more.get(more.size() - 1) instanceof LoadMoreFeed);
    }
}
