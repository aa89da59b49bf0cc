/*
 * Logs in a new user over the HTTP API, opens ProfileActivity, waits for the stored name to load
 * into the name field, then edits name, location and about and saves. It checks both the local
 * AccountPreference name and the server's profile as read back with CMD_GET_PROFILE.
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.SignUpAsyncTask;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.ServerAPI;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the HTTP API of tools/services.sh running. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void profileIsShownAndSaved() throws Exception {
        HashMap<String, String> user = AccountTests.logInNewUser(AccountTests.newEmail(), "secret1");
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        final EditText name = (EditText) activity.findViewById(R.id.profile_edit_name);
        // The field fills asynchronously, so the test waits for the registered name before
        // editing; an edit made earlier could be overwritten when the load lands.
        AccountTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.getText().toString().equals("Ann");
            }
        });
        name.setText("Ann B");
        ((EditText) activity.findViewById(R.id.profile_edit_location)).setText("Taipei");
        ((EditText) activity.findViewById(R.id.profile_edit_about)).setText("Pour-over");
        activity.findViewById(R.id.profile_btn_save).performClick();
        // The activity finishes itself after the save, which marks the request as done.
        AccountTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("Ann B", new AccountPreference(RuntimeEnvironment.getApplication()).getName());
        // The profile is read straight from the server with the same user id and token, not
        // through the screen.
        HashMap<String, String> profile = SignUpAsyncTask.post(ServerAPI.CMD_GET_PROFILE, "target_userid", user.get("userid"), "usrtoken", user.get("usrtoken"));
        assertEquals("Taipei", profile.get("location"));
        // The about text is stored on the server under the adventurer key.
        assertEquals("Pour-over", profile.get("adventurer"));
    }
}
