/*
 * Shows one bean stash taken from the sticky BeanStashStickyEvent: its name, green or roasted
 * state, farm, note, rating and photo, plus the creation time passed in the created_time extra.
 */
package com.priveza.newrecipe;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.priveza.acaiaobjects.BeanStash;
import com.priveza.coffeescale.R;
import com.priveza.utils.PicassoHelper;

import de.greenrobot.event.EventBus;

/** A shared bean stash from the feed (sticky BeanStashStickyEvent). */
public class ViewBeanStashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_bean_stash);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.view_bean_stash_time)).setText(getIntent().getStringExtra("created_time"));
        // Reading a sticky event leaves it posted; when there is none, the other fields keep their
        // layout defaults.
        BeanStashStickyEvent event = EventBus.getDefault().getStickyEvent(BeanStashStickyEvent.class);
        if (event == null) {
            return;
        }
        BeanStash b = event.beanStashFeed.beanStash;
        ((TextView) findViewById(R.id.view_bean_stash_name)).setText(b.getBeanName());
        ((TextView) findViewById(R.id.view_bean_stash_state)).setText("GreenBean".equals(b.getStatus())
                ? R.string.string_green_bean : R.string.string_roasted_bean);
        ((TextView) findViewById(R.id.view_bean_stash_farm)).setText(b.getFarmName());
        ((TextView) findViewById(R.id.view_bean_stash_note)).setText(b.getNote());
        ((RatingBar) findViewById(R.id.view_bean_stash_rating)).setRating(b.getRate());
        // The big logo is used both while the photo loads and when it fails to load.
        PicassoHelper.PicassoLoadTo(this, b.getPhoto(), R.drawable.priveza_big_logo, R.drawable.priveza_big_logo,
                (ImageView) findViewById(R.id.view_bean_stash_photo));
    }

    @Override
    public boolean onNavigateUp() {
        // Up closes this screen and returns to whatever opened it.
        finish();
        return true;
    }
}
