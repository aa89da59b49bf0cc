/*
 * Runs ChangePasswordActivity against the live HTTP API for a correct change, a wrong current
 * password and a mismatched confirmation, judging each case by the latest toast text. change
 * registers and logs in a new user with a known password before it fills the three fields and
 * presses send. The successful case also logs in directly with CMD_CHECKIN_EMAIL to prove that the
 * new password took effect.
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.EditText;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.SignUpAsyncTask;
import com.priveza.coffeescale.utils.ServerAPI;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Needs the HTTP API of tools/services.sh running. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes one instance per test, so this initializer gives each test its own unregistered
     * address.
     */
    private final String email = AccountTests.newEmail();

    private String change(String current, String newPw, String confirm) throws Exception {
        // Runs before the activity is built, so the account is already stored when the screen
        // starts.
        AccountTests.logInNewUser(email, "secret1");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_change_passwrod_edit_current_pw)).setText(current);
        ((EditText) activity.findViewById(R.id.activity_change_password_edit_new_pw)).setText(newPw);
        ((EditText) activity.findViewById(R.id.activity_change_password_edit_confirm_pw)).setText(confirm);
        activity.findViewById(R.id.activity_change_password_btn_send_pw).performClick();
        // The result arrives asynchronously, so the test polls until any toast has been shown.
        AccountTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordIsChanged() throws Exception {
        assertEquals(app.getString(R.string._PwChangedSuccessfully), change("secret1", "secret9", "secret9"));
        // A reply without err_msg means the server accepts the new password for login.
        assertNull(SignUpAsyncTask.post(ServerAPI.CMD_CHECKIN_EMAIL, "email", email, "password", "secret9").get("err_msg"));
    }

    @Test
    public void wrongCurrentPasswordIsRefused() throws Exception {
        // The current password differs from the registered one, so the change is refused with
        // _ChangedPwFailed.
        assertEquals(app.getString(R.string._ChangedPwFailed), change("secret2", "secret9", "secret9"));
    }

    @Test
    public void differingConfirmationIsRefused() throws Exception {
        // The new password and its confirmation differ, which yields the _CheckNewPw toast.
        assertEquals(app.getString(R.string._CheckNewPw), change("secret1", "secret9", "secret8"));
    }
}
