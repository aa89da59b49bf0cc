/*
 * Drives MainActivity through Robolectric to check its screen switching, drawer, account and
 * dialog handling, signed out and signed in. The start helper prepares phone state and an optional
 * account before building the activity, then drains the main looper. The shown, row and clickRow
 * helpers read the content frame's fragment and the drawer's adapter. The controller and main
 * fields carry the activity from start to tearDown, which closes it through Phone, so each test
 * calls start.
 */
package com.priveza.coffeescale.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garravio.home.AddFragment;
import com.garravio.home.HomeFragment;
import com.garravio.profile.MainProfileFragment;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolPourOverActivity;
import com.priveza.coffeescale.converter.ConverterFragment;
import com.priveza.coffeescale.events.RetryAutoConnectEvent;
import com.priveza.coffeescale.login.MainLogInActivity;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.remotescale.ScaleMainFragment;
import com.priveza.coffeescale.settings.AccountTests;
import com.priveza.coffeescale.settings.MainSettingsFragmentNew;
import com.priveza.coffeescale.settings.SignUpActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shell's jobs from MainActivity, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The account is written before the build, so onCreate already sees a signed-in user; granted
     * false leaves the Bluetooth and location permissions ungranted.
     */
    private MainActivity start(boolean signedIn, boolean granted) {
        Phone.setUp(granted);
        if (signedIn) {
            AccountPreference account = new AccountPreference(context);
            account.setLoginType("email");
            account.setUserId("shell-user");
            account.setToken("shell-token");
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Drains tasks posted during start-up, such as fragment commits, so tests see the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** MainActivity leaves the EventBus when it is destroyed. */
    @After
    public void tearDown() {
        // Destroying comes first, since leaving the bus is checked only after destroy.
        Phone.close(controller);
        assertFalse(EventBus.getDefault().isRegistered(main));
    }

    private Fragment shown() {
        // Fragment commits run on the looper, so without this idle a fragment swapped in by a
        // click would not be found yet.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String row(int position) {
        // Rows are compared by toString, i.e. by their labels.
        return ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getItem(position).toString();
    }

    private void clickRow(int position) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // A null view still runs the drawer's item listener, with position used as both position
        // and id.
        drawer.performItemClick(null, position, position);
    }

    @Test
    public void signedOutStartShowsTheScaleAndTheDrawerOpensEachScreen() {
        // A separate String with empty content, like one read back from storage, so signed-out
        // detection has to go by content, not by reference to the literal.
        new AccountPreference(context).setLoginType(new String("")); // signed out, as read back from storage
        start(false, true);
        assertTrue(shown() instanceof ScaleMainFragment);
        assertEquals("Remote Scale", main.getActionBar().getTitle());
        assertEquals("Profile", row(0));
        assertEquals("Converter", row(2));
        assertEquals("Log in", ((TextView) main.findViewById(R.id.drawer_loginout)).getText().toString());

        clickRow(0);
        assertTrue(shown() instanceof MainProfileFragment);
        clickRow(2);
        assertTrue(shown() instanceof ConverterFragment);
        main.findViewById(R.id.drawer_settings).performClick();
        assertTrue(shown() instanceof MainSettingsFragmentNew);
        main.findViewById(R.id.drawer_rl_create_note).performClick();
        // getNextStartedActivity removes the oldest recorded start, so each assertion consumes its
        // own intent.
        assertEquals(BrewingToolPourOverActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.drawer_loginout).performClick();
        assertEquals(MainLogInActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A fresh start sets its backends up itself: drawer, Log in, Sign up registers and stores the account. */
    @Test
    public void signUpFromTheDrawer() throws Exception {
        // Clears static backend set-up left by earlier tests, so MainActivity must initialise
        // Parse itself.
        Phone.unsetBackends();
        start(false, true);
        main.findViewById(R.id.drawer_loginout).performClick();
        // Robolectric does not launch started activities; each recorded intent is passed to
        // buildActivity by hand.
        MainLogInActivity logIn = Robolectric.buildActivity(MainLogInActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        logIn.findViewById(R.id.login_btn_signup).performClick();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(logIn).getNextStartedActivity()).setup().get();
        ((EditText) signUp.findViewById(R.id.activity_signup_edit_username)).setText("Bea");
        ((EditText) signUp.findViewById(R.id.activity_signup_edit_password)).setText("secret1");
        ((EditText) signUp.findViewById(R.id.activity_signup_edit_email)).setText("bea" + System.nanoTime() + "@example.org");
        signUp.findViewById(R.id.activity_signup_signup).performClick();
        // Polls until the sign-up screen finishes itself, taken as the end of registration.
        AccountTests.waitFor(signUp::isFinishing);
        AccountPreference account = new AccountPreference(context);
        assertEquals("email", account.getLoginType());
        assertEquals("Bea", account.getName());
        assertEquals(context.getString(R.string._SignUpSuccessfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInStartShowsTheFeedAndTheTabsSwitchPages() {
        start(true, true);
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Feed", row(0));
        assertEquals("Feed", main.getActionBar().getTitle());
        main.findViewById(R.id.disconvery_tab).performClick();
        assertEquals("Discovery", main.getActionBar().getTitle());
        // Signed in, this entry swaps in AddFragment, while signed out it starts the pour-over
        // activity.
        main.findViewById(R.id.drawer_rl_create_note).performClick();
        assertTrue(shown() instanceof AddFragment);
        assertEquals("Coffee Note", main.getActionBar().getTitle());
    }

    @Test
    public void logOutWipesTheAccountAndBackAsksBeforeExit() {
        start(true, true);
        // One brew and no log row: the prompt is msg_log_out, and the negative button keeps the
        // account and data.
        new BrewprintEntity().save();
        main.findViewById(R.id.drawer_loginout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.msg_log_out), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With a log row present the prompt becomes msg_log_out_datasync; the positive button then
        // wipes account and both tables.
        new BrewprintEntityDBLog().save();
        main.findViewById(R.id.drawer_loginout).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.msg_log_out_datasync), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", new AccountPreference(context).getLoginType());
        // The sum is 0 only when both tables are empty.
        assertEquals(0, BrewprintEntity.count(BrewprintEntity.class) + BrewprintEntityDBLog.count(BrewprintEntityDBLog.class));
        assertTrue(shown() instanceof ScaleMainFragment);
        assertEquals("Log in", ((TextView) main.findViewById(R.id.drawer_loginout)).getText().toString());

        // On the root screen back asks before exiting.
        main.onBackPressed();
        assertEquals(context.getString(R.string.title_exit_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resumeRebuildsTheSavedScreen() {
        start(true, true);
        // mCurrentFragment is static and survives the pause; resume rebuilds from it, so
        // PROFILE_BREWPRINT_FRAGMENT gives HomeFragment titled Profile.
        MainActivity.mCurrentFragment = MainActivity.PROFILE_BREWPRINT_FRAGMENT;
        controller.pause().resume();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Profile", main.getActionBar().getTitle());
    }

    @Test
    public void missingPermissionsAndBluetoothOffRaiseTheirDialogs() {
        // Without the grants the start shows a rationale dialog, read from the platform's message
        // view.
        start(false, false);
        TextView rationale = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.dialog_msg_access_location_permission_rationale), rationale.getText());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The lifecycle runs to start again so the Bluetooth check sees the adapter off.
        controller.pause().stop().restart().start();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("bluetooth"));

        // without the Bluetooth grant a retry asks for it; after Bluetooth is switched on from
        // settings, the scan list waits for the location grant
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // The preceding loop empties the recorded starts, so the null check sees only what the
        // retry starts: nothing, with the Bluetooth grant withheld.
        EventBus.getDefault().post(new RetryAutoConnectEvent());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.drawer_settings).performClick();
        // Called only to idle, so the settings fragment is attached before its scale-select view
        // is looked up.
        shown();
        main.findViewById(R.id.p4_select_scale).performClick();
        // Answers the activity the scale-select click started with RESULT_OK; settings stays shown
        // and fine location is requested next.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(shown() instanceof MainSettingsFragmentNew);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
