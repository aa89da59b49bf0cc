/*
 * Creates one beanStash object on Parse for the logged-in account, with status RoastBean and rate
 * 0, and shows a loading text that turns into a success or failure message when the background
 * save finishes.
 */
package com.priveza.acaiacoffee.beancard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.priveza.coffeescale.R;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

/** Checks a bean card in: records a plain roasted-bean stash of the account on Parse. */
public class CheckInBeanCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        text.setText(R.string.msg_loading);
        setContentView(text);
        ParseObject stash = new ParseObject("beanStash");
        // The account's first value fills userId, the key SyncService queries bean stashes by.
        stash.put("userId", GlobalSettings.getAccount(this).first);
        stash.put("status", "RoastBean");
        stash.put("rate", 0);
        stash.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // A null exception means the save succeeded; any exception shows the failure text
                // instead.
                text.setText(e == null ? R.string.bean_card_checked_in : R.string.lodaing_data_failed);
            }
        });
    }
}
