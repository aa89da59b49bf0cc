/*
 * On create, fetches the profile through GetProfileAsync with the stored user id and token, and
 * fills four edit fields. On save, posts the field values and the token through
 * SignUpAsyncTask.post on a background thread. If the result has no err_msg, the new name is
 * stored locally, RESULT_OK is set and the screen finishes. Otherwise the server's message is
 * toasted and the screen stays open for another try.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.SignUpAsyncTask;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.ServerAPI;

import java.util.HashMap;

/** Shows the logged-in account's profile and saves its name, location, website and about text. */
public class ProfileActivity extends Activity {
    private EditText editName, editLocation, editWebsite, editAbout;
    private AccountPreference account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        account = new AccountPreference(this);
        editName = (EditText) findViewById(R.id.profile_edit_name);
        editLocation = (EditText) findViewById(R.id.profile_edit_location);
        editWebsite = (EditText) findViewById(R.id.profile_edit_website);
        editAbout = (EditText) findViewById(R.id.profile_edit_about);
        new GetProfileAsync(new onGetProfileCompleted() {
            @Override
            public void onTaskCompleted(ProfileObject profile) {
                // A null profile is treated as a network failure. The fields stay empty but can
                // still be saved.
                if (profile == null) {
                    ApplicationUtils.toaster(getApplicationContext(), R.string.no_network);
                    return;
                }
                editName.setText(profile.name);
                editLocation.setText(profile.location);
                editWebsite.setText(profile.website);
                // The about text is held in the profile's adventurer field and is sent back under
                // the "adventurer" key on save.
                editAbout.setText(profile.adventurer);
            }
        }).execute(account.getUserId(), account.getToken());
        findViewById(R.id.profile_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is captured here so that onPostExecute stores exactly the value that
                // was sent, even if the field is edited in the meantime.
                final String name = editName.getText().toString();
                new AsyncTask<String, Void, HashMap<String, String>>() {
                    @Override
                    protected HashMap<String, String> doInBackground(String... p) {
                        // Parameters arrive in execute order: token, name, location, website,
                        // about. Each key comes just before its value in the post arguments.
                        return SignUpAsyncTask.post(ServerAPI.CMD_UPDATE_PROFILE, "usrtoken", p[0], "name", p[1],
                                "location", p[2], "website", p[3], "adventurer", p[4]);
                    }

                    @Override
                    protected void onPostExecute(HashMap<String, String> result) {
                        // Success is judged only by err_msg being absent from the result map.
                        if (result.get("err_msg") == null) {
                            // Only the name is copied into AccountPreference; location, website
                            // and about are not stored locally.
                            account.setName(name);
                            ApplicationUtils.toaster(getApplicationContext(), R.string.profile_saved);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ApplicationUtils.toaster(getApplicationContext(), result.get("err_msg"));
                        }
                    }
                }.execute(account.getToken(), name, editLocation.getText().toString(),
                        editWebsite.getText().toString(), editAbout.getText().toString());
            }
        });
    }
}
