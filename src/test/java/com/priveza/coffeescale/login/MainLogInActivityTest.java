/*
 * Drives the log-in screen against a live HTTP API. Each test instance builds the screen in a
 * field initializer and gets a fresh address from AccountTests.newEmail. Accounts are registered
 * directly through SignUpAsyncTask.post before logging in. logIn fills both fields and presses Log
 * in. logInWith presses a given button, waits until the screen is finishing, and checks that
 * AccountPreference holds the expected login type and a non-empty token and user id.
 */
package com.priveza.coffeescale.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.SignUpAsyncTask;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.settings.AccountTests;
import com.priveza.coffeescale.settings.SignUpActivity;
import com.priveza.coffeescale.utils.ServerAPI;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Needs the HTTP API of tools/services.sh running. */
@RunWith(RobolectricTestRunner.class)
public class MainLogInActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final String email = AccountTests.newEmail();
    /**
     * Because the activity is built in a field initializer, each test method gets a new screen
     * along with its new test instance.
     */
    private MainLogInActivity activity = Robolectric.buildActivity(MainLogInActivity.class).setup().get();

    private void logIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.login_edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_edit_password)).setText(password);
        activity.findViewById(R.id.login_btn_login).performClick();
    }

    private void logInWith(int button, String type) throws Exception {
        activity.findViewById(button).performClick();
        // Finishing is the success signal: a completed log-in closes the screen, and only then is
        // the stored account read.
        AccountTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        AccountPreference account = new AccountPreference(app);
        assertEquals(type, account.getLoginType());
        assertFalse(account.getToken().isEmpty());
        assertFalse(account.getUserId().isEmpty());
    }

    @Test
    public void emailLogInStoresTheAccountAndCloses() throws Exception {
        // The arguments after the command are key/value pairs for the form. The returned userid
        // must match the stored one after log-in.
        HashMap<String, String> r = SignUpAsyncTask.post(ServerAPI.CMD_EMAIL_REGISTER, "email", email, "password", "secret1", "name", "Ann");
        ((EditText) activity.findViewById(R.id.login_edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_edit_password)).setText("secret1");
        logInWith(R.id.login_btn_login, "email");
        assertEquals(r.get("userid"), new AccountPreference(app).getUserId());
        assertEquals("Ann", new AccountPreference(app).getName());
    }

    @Test
    public void twitterLogIn() throws Exception {
        // No fields are filled in. Pressing the button alone must complete a log-in of type
        // "twitter".
        logInWith(R.id.login_btn_twitter, "twitter");
    }

    @Test
    public void facebookLogIn() throws Exception {
        logInWith(R.id.login_btn_facebook, "facebook");
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        SignUpAsyncTask.post(ServerAPI.CMD_EMAIL_REGISTER, "email", email, "password", "secret1", "name", "Ann");
        logIn(email, "secret2");
        AccountTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // A wrong password must show the _ChangedPwFailed text and leave the stored login type
        // empty, so nothing from a failed attempt is kept.
        assertEquals(app.getString(R.string._ChangedPwFailed), ShadowToast.getTextOfLatestToast());
        assertEquals("", new AccountPreference(app).getLoginType());
    }

    @Test
    public void emptyFieldShowsFieldsBlankAndSignUpOpens() {
        // An empty password gets the _FieldsBlank toast at once, with no wait, so the check runs
        // before any network call.
        logIn(email, "");
        assertEquals(app.getString(R.string._FieldsBlank), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.login_btn_signup).performClick();
        // Sign up must start SignUpActivity.
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
