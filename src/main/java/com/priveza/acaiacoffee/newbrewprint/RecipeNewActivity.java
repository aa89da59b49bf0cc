/*
 * Shows a shared brewprint: the photo path comes from the intent, the note from the sticky event's
 * Parse object, and the weight data is fetched asynchronously, with a graph fragment placed once
 * it arrives.
 */
package com.priveza.acaiacoffee.newbrewprint;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priveza.brewprint.BrewprintObject;
import com.priveza.brewprint.BrewprintParseFactory;
import com.priveza.brewprint.OnGetBrewprintFilesCompleted;
import com.priveza.coffeescale.R;
import com.priveza.newrecipe.BrewprintStickyEvent;
import com.priveza.utils.PicassoHelper;
import com.parse.ParseObject;

import de.greenrobot.event.EventBus;

/** A shared brewprint from the feed (sticky BrewprintStickyEvent): photo, note and its graph. */
public class RecipeNewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_new);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The photo comes from the intent extra, not the event, so it can appear even when no
        // sticky event exists.
        String photo = getIntent().getStringExtra("photo_path");
        if (photo != null && !photo.isEmpty()) {
            PicassoHelper.PicassoLoadTo(this, photo, R.drawable.feed_loading_picandbrewprint,
                    R.drawable.feed_loading_picandbrewprint, (ImageView) findViewById(R.id.recipe_new_photo));
        }
        // getStickyEvent only reads the latest sticky event; it stays registered afterwards.
        BrewprintStickyEvent event = EventBus.getDefault().getStickyEvent(BrewprintStickyEvent.class);
        // Without a sticky event the screen keeps only the photo; note and graph stay empty.
        if (event == null) {
            return;
        }
        ParseObject brewprint = event.brewprintFeed.brewprintObject.brewprintParseObject;
        ((TextView) findViewById(R.id.recipe_new_note)).setText(brewprint.getString("note"));
        new BrewprintParseFactory().getBrewprintWeightOnlyByParseObject(new OnGetBrewprintFilesCompleted() {
            @Override
            public void onGetBrewprintFilesCompleted(BrewprintObject brewprintObject) {
                // The download may finish after the user leaves; skipping the transaction on a
                // finishing activity keeps a fragment from being attached to it.
                if (!isFinishing()) {
                    // commitAllowingStateLoss lets the commit go through after the state has been
                    // saved, where commit would throw.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.recipe_new_graph, new BrewprintFragmentNew(brewprintObject)).commitAllowingStateLoss();
                }
            }
        }, brewprint);
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
}
