/*
 * Checks SignUpActivity's input refusals and its terms link. signUp fills the name, password and
 * e-mail fields and presses the sign-up button, and each refusal is read from the latest toast.
 * The terms link is judged by the intent it starts: WebViewActivity with the type extra "terms".
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.priveza.coffeescale.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The sign-up screen's refusals; signing up itself is tested from MainActivity (MainActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A fresh address, so the blank-name case is refused only because of the blank field.
     */
    private final String email = AccountTests.newEmail();
    /**
     * Built for each test instance, before the test method runs.
     */
    private final SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();

    private void signUp(String name, String password, String email) {
        ((EditText) activity.findViewById(R.id.activity_signup_edit_username)).setText(name);
        ((EditText) activity.findViewById(R.id.activity_signup_edit_password)).setText(password);
        ((EditText) activity.findViewById(R.id.activity_signup_edit_email)).setText(email);
        activity.findViewById(R.id.activity_signup_signup).performClick();
    }

    @Test
    public void malformedEmailIsRefused() {
        // An address without an @ is refused as invalid.
        signUp("Bea", "secret1", "bea.example.org");
        assertEquals(app.getString(R.string._EmailIsInvalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankFieldIsRefused() {
        // A blank name with the other fields valid gives _FieldsBlank.
        signUp("", "secret1", email);
        assertEquals(app.getString(R.string._FieldsBlank), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        activity.findViewById(R.id.activity_signup_tos).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The type extra tells WebViewActivity which page to show.
        assertEquals("terms", next.getStringExtra("type"));
    }
}
