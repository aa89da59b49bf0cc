/*
 * Robolectric tests showing that detail screens take their content from a sticky EventBus event
 * posted before the activity starts. For a bean stash, the screen shows the name, the state label,
 * the rating and the created_time extra. For a brewprint, it shows the note and a weight graph.
 * The bean stash test uses only local objects. The brewprint test saves its row through Social and
 * waits for the plot.
 */
package com.priveza.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseObject;
import com.priveza.acaiaobjects.BeanStash;
import com.priveza.coffeescale.R;
import com.priveza.feed.BeanStashFeed;
import com.priveza.newrecipe.BeanStashStickyEvent;
import com.priveza.newrecipe.ViewBeanStashActivity;

import de.greenrobot.event.EventBus;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailsTest {

    @Test
    public void aSharedBeanStashIsShownFromItsStickyEvent() {
        BeanStash b = new BeanStash();
        b.setBeanName("Yirgacheffe");
        b.setStatus("GreenBean");
        b.setFarmName("Konga");
        b.setRate(4);
        ParseObject row = new ParseObject("beanStash");
        // A sticky post is kept after delivery, so the activity receives it when it registers
        // during setup. The ParseObject row is empty, so the fields shown must come from the
        // BeanStash.
        EventBus.getDefault().postSticky(new BeanStashStickyEvent(new BeanStashFeed(b, row)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewBeanStashActivity.class)
                .putExtra("objectId", "x").putExtra("like", false).putExtra("created_time", "2026/12/01");
        Activity a = Robolectric.buildActivity(ViewBeanStashActivity.class, intent).setup().get();
        assertEquals("Yirgacheffe", ((TextView) a.findViewById(R.id.view_bean_stash_name)).getText().toString());
        // The stored status GreenBean is shown as the label Green bean.
        assertEquals("Green bean", ((TextView) a.findViewById(R.id.view_bean_stash_state)).getText().toString());
        assertEquals("2026/12/01", ((TextView) a.findViewById(R.id.view_bean_stash_time)).getText().toString());
        assertEquals(4f, ((RatingBar) a.findViewById(R.id.view_bean_stash_rating)).getRating(), 0f);
    }

    /** A shared brewprint shows its note and, once its weight file is in, its graph. */
    @Test
    public void aSharedBrewprintShowsItsGraph() throws Exception {
        Social.user("Ann");
        // skip holds one labelled point, and fileWeightCSV holds a small plist of three weights
        // for the graph.
        ParseObject row = Social.save("brewprint", "note", "sweet", "uuid", "feed-detail", "skip",
                new org.json.JSONArray("[{\"text\":\"Bloom\",\"x\":1,\"y\":30}]"), "fileWeightCSV",
                new com.parse.ParseFile("w", "<plist><array><real>10</real><real>30</real><real>55</real></array></plist>".getBytes()));
        EventBus.getDefault().postSticky(new com.priveza.newrecipe.BrewprintStickyEvent(
                new com.priveza.feed.BrewprintFeed(new com.priveza.brewprint.BrewprintObject(row))));
        // The activity is started with no extras, so everything it shows comes from the sticky
        // brewprint event.
        androidx.fragment.app.FragmentActivity a = Robolectric.buildActivity(
                com.priveza.acaiacoffee.newbrewprint.RecipeNewActivity.class).setup().get();
        assertEquals("sweet", ((TextView) a.findViewById(R.id.recipe_new_note)).getText().toString());
        // The plot is looked up by polling because it is not present when setup returns.
        Social.waitFor(() -> a.findViewById(R.id.brewprint_android_plot) != null);
        com.androidplot.xy.XYPlot plot = a.findViewById(R.id.brewprint_android_plot);
        assertEquals(false, plot.getSeriesSet().isEmpty());
    }
}
