/*
 * Clicks AboutActivity's list entries and checks where they lead. Position 0 starts GuideActivity.
 * Position 1 starts an intent that, used to build WebViewActivity, loads the bundled privacy page
 * into the WebView that is the first child of the activity's content view.
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.priveza.coffeescale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void entriesOpenTheGuideAndTheShippedPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = (ListView) about.findViewById(R.id.listAbout);
        // The view argument is null, so the item handler must work from the position and id alone.
        list.performItemClick(null, 0, 0);
        assertEquals(GuideActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        Intent privacy = shadowOf(about).getNextStartedActivity();
        // The captured intent is passed in unchanged, so the page is built with whatever extras
        // the list set.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // An android_asset URL means the page is loaded from the app's assets, not the network.
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
    }
}
