/*
 * Checks two sign-in sync paths of MainActivity against a live Parse backend. Each test uses a
 * random userId, so rows other runs left on the server cannot match. One signs in after the
 * activity is up and expects a server Features row to reach the bought-products set. The other
 * signs in before a cold start and expects the installation to carry the user and a server brew to
 * reach the local database. Both poll with AccountTests.waitFor because the results appear after
 * the calls that cause them.
 */
package com.priveza.coffeescale.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.coffeescale.events.ChangeLayoutEvent;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.settings.AccountTests;

import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

/** Needs the Parse backend of tools/services.sh running. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String userId = "main-" + UUID.randomUUID();

    /**
     * Writes the three values MainActivityTest also writes for a signed-in user; the token is
     * derived from userId so each run's pair is unique.
     */
    private void logIn() {
        AccountPreference account = new AccountPreference(context);
        account.setLoginType("email");
        account.setUserId(userId);
        account.setToken("token-" + userId);
    }

    @Test
    public void afterLogInTheAccountsFeaturesBecomeBoughtProducts() throws Exception {
        // Parse must be initialised before the ParseObject is saved.
        ParseHelper.init(context);
        ParseObject feature = new ParseObject("Features"); // only test code writes a Features row
        feature.put("userId", userId);
        feature.put("feature", "export_data");
        feature.save();
        Phone.setUp(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        logIn();
        // The account was written after setup, so the activity started signed out; posting
        // ChangeLayoutEvent makes it react to the new account.
        EventBus.getDefault().post(new ChangeLayoutEvent());
        AccountTests.waitFor(() -> context.getSharedPreferences(AccountPreference.PREF_NAME, 0)
                .getStringSet(AccountPreference.BOUGHT_PRODUCTS, new HashSet<String>()).contains("export_data"));
        Phone.close(main);
    }

    @Test
    public void onResumeTheInstallationCarriesTheUserAndTheServersBrewsComeDown() throws Exception {
        ParseHelper.init(context);
        logIn();
        ParseObject brew = new ParseObject("brewprint");
        brew.put("uuid", UUID.randomUUID().toString());
        brew.put("userId", userId);
        brew.put("note", "on the server");
        brew.save();
        // Dropping the static Parse set-up after the save makes the activity's own start
        // initialise the backends.
        Phone.unsetBackends(); // a cold start
        Phone.setUp(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Checked without waiting, so the user must already be on the installation when setup()
        // returns.
        assertEquals(userId, ParseInstallation.getCurrentInstallation().getString("userId"));
        // Exactly one local row with the server's uuid is required, so a duplicate download also
        // fails.
        AccountTests.waitFor(() -> BrewprintEntity.find(BrewprintEntity.class, "uuid=?", brew.getString("uuid")).size() == 1);
        Phone.close(main);
    }
}
