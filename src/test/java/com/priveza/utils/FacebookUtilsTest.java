package com.priveza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.utility.GlobalSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Needs the HTTP API of tools/services.sh running. */
@RunWith(RobolectricTestRunner.class)
public class FacebookUtilsTest {

    @Test
    public void facebookLogInStoresTheServersAccount() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ParseHelper.init(activity);
        assertFalse(GlobalSettings.check_if_logged_in(activity));
        final List<String> outcome = new ArrayList<>();
        FacebookUtils.login(activity, CallbackManager.Factory.create(), new FacebookUtils.LoginWithFacebookListener() {
            @Override
            public void onFacebookLoginSuccess() {
                outcome.add("success");
            }

            @Override
            public void onFacebookLoginFailed(String error) {
                outcome.add(error);
            }
        });
        for (int i = 0; i < 300 && outcome.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("[success]", outcome.toString());
        AccountPreference account = new AccountPreference(activity);
        assertEquals("facebook", account.getLoginType());
        assertFalse(account.getUserId().isEmpty());
        assertTrue(GlobalSettings.check_if_logged_in(activity));
    }
}
