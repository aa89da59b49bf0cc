/*
 * Offers three ways to log in. E-mail and Twitter each build a form map with a "type" key and send
 * it through LogInAsyncTask, and a reply without err_msg is copied into AccountPreference before
 * loggedIn runs. Facebook goes through FacebookUtils, whose success callback calls loggedIn
 * directly. onResume also calls loggedIn whenever a login type is already stored, which covers
 * returning from SignUpActivity. loggedIn sets up Crashlytics, posts ChangeLayoutEvent and closes
 * the screen.
 */
package com.priveza.coffeescale.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.LogInAsyncTask;
import com.priveza.coffeescale.asynctask.onLogInCompleted;
import com.priveza.coffeescale.events.ChangeLayoutEvent;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ProfilePreference;
import com.priveza.coffeescale.settings.SignUpActivity;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.EncodeUtils;
import com.priveza.utils.CrashlyticsUtil;
import com.priveza.utils.FacebookUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import de.greenrobot.event.EventBus;
import net.leolink.android.twitter4a.Twitter4A;

/** Log in by e-mail, Facebook or Twitter, or open the sign-up form; closes once logged in. */
public class MainLogInActivity extends Activity {
    private EditText editEmail, editPassword;
    private Twitter4A twitter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editEmail = (EditText) findViewById(R.id.login_edit_email);
        editPassword = (EditText) findViewById(R.id.login_edit_password);
        findViewById(R.id.login_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editEmail.getText().toString(), password = editPassword.getText().toString();
                // Blank fields are rejected before the network check, so no request starts unless
                // both values are present.
                if (email.equals("") || password.equals("")) {
                    ApplicationUtils.toaster(getApplicationContext(), R.string._FieldsBlank);
                } else if (!ApplicationUtils.isConnectNetwork(getApplicationContext())) {
                    ApplicationUtils.toaster(getApplicationContext(), R.string.no_network);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "email");
                    map.put("email", email);
                    map.put("password", password);
                    logIn(map);
                }
            }
        });
        findViewById(R.id.login_btn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new CallbackManager is made on each tap, and the outcome arrives only through
                // this listener.
                FacebookUtils.login(MainLogInActivity.this, CallbackManager.Factory.create(), new FacebookUtils.LoginWithFacebookListener() {
                    @Override
                    public void onFacebookLoginSuccess() {
                        loggedIn();
                    }

                    @Override
                    public void onFacebookLoginFailed(String error) {
                        ApplicationUtils.toaster(getApplicationContext(), error);
                    }
                });
            }
        });
        // The Twitter client is built once per onCreate. Its loginCallback first stores the
        // Twitter id and tokens in ProfilePreference and marks the account linked, then asks the
        // app server to log in.
        twitter = new Twitter4A(this, Constants.TWITTER_KEY, Constants.TWITTER_SECRET) {
            @Override
            protected void loginCallback() {
                ProfilePreference profile = new ProfilePreference(MainLogInActivity.this);
                profile.setTwitterId(String.valueOf(getUserID()));
                profile.setTwitterToken(getToken());
                profile.setTwitterSecretToken(getTokenSecret());
                profile.setLinkedTwitter(true);
                // The pattern ddMMyyyyHHmmss gives fourteen digits: two each for day, month, hour,
                // minute and second, and four for the year.
                String date = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "twitter");
                map.put("id", String.valueOf(getUserID()));
                map.put("token", getToken());
                // The name is read from ProfilePreference, which this callback does not set, so it
                // holds whatever value was stored earlier.
                map.put("name", profile.getTwitterName());
                map.put("timestamp", date);
                // The secret is the MD5 of the token followed by the same date string, so the
                // timestamp and secret fields always come from one value.
                map.put("secret", EncodeUtils.md5(getToken() + date));
                logIn(map);
            }

            @Override
            protected void logoutCallback() {
            }
        };
        findViewById(R.id.login_btn_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twitter.login();
            }
        });
        findViewById(R.id.login_btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SignUpActivity stores the account and closes; this screen then has nothing left to do.
        if (!new AccountPreference(this).getLoginType().equals("")) {
            loggedIn();
        }
    }

    /**
     * Sends the map through LogInAsyncTask. The map's "type" entry later decides which reply field
     * becomes the stored id.
     */
    private void logIn(final HashMap<String, String> map) {
        new LogInAsyncTask(new onLogInCompleted() {
            @Override
            public void onTaskCompleted(HashMap<String, String> result) {
                // Null means no reply was read, and it is reported as no network.
                if (result == null) {
                    ApplicationUtils.toaster(getApplicationContext(), R.string.no_network);
                } else if (result.get("err_msg") == null) {
                    String type = map.get("type");
                    AccountPreference account = new AccountPreference(MainLogInActivity.this);
                    account.setLoginType(type);
                    // An e-mail login stores the returned email as the id. Any other type, which
                    // here can only be twitter, stores twitter_id.
                    account.setId(result.get(type.equals("email") ? "email" : "twitter_id"));
                    account.setUserId(result.get("userid"));
                    account.setPhoto(result.get("photo"));
                    account.setIcon(result.get("icon"));
                    account.setToken(result.get("usrtoken"));
                    account.setName(result.get("name"));
                    loggedIn();
                } else if (result.get("err_msg").contains("password is incorrect")) {
                    ApplicationUtils.toaster(getApplicationContext(), R.string._ChangedPwFailed);
                } else if (result.get("err_msg").contains("not found")) {
                    ApplicationUtils.toaster(getApplicationContext(), R.string._EmailNotFound);
                } else {
                    ApplicationUtils.toaster(getApplicationContext(), result.get("err_msg"));
                }
            }
        }, map).execute();
    }

    /**
     * Crash reporting is set up first, then the layout change is posted, and then the screen
     * closes.
     */
    private void loggedIn() {
        CrashlyticsUtil.setCrashlytics(this);
        EventBus.getDefault().post(new ChangeLayoutEvent());
        finish();
    }
}
