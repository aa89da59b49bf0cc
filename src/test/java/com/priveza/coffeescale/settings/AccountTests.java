package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priveza.coffeescale.asynctask.SignUpAsyncTask;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.ServerAPI;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the account tests: an e-mail user on the HTTP API, and waiting for a screen. */
public class AccountTests {
    /**
     * Shared account steps. newEmail initializes ParseHelper and returns an address made unique by
     * System.nanoTime. logInNewUser registers over the HTTP API and writes the returned id, token
     * and name into AccountPreference. waitFor polls a condition while stepping the main looper.
     * Because newEmail also runs ParseHelper.init, tests call it before the other helpers.
     */
    public static String newEmail() {
        ParseHelper.init(RuntimeEnvironment.getApplication());
        return "ann" + System.nanoTime() + "@example.org";
    }

    /** Registers the user and stores it as the logged-in account, as sign-up does. */
    public static HashMap<String, String> logInNewUser(String email, String password) {
        // The reply map carries err_msg on failure, and the assert stops the test there before
        // anything is stored.
        HashMap<String, String> r = SignUpAsyncTask.post(ServerAPI.CMD_EMAIL_REGISTER, "email", email, "password", password, "name", "Ann");
        assertNull(r.get("err_msg"));
        AccountPreference account = new AccountPreference(RuntimeEnvironment.getApplication());
        // Stored as an e-mail login, which matches how the user was registered.
        account.setLoginType("email");
        account.setUserId(r.get("userid"));
        account.setToken(r.get("usrtoken"));
        account.setName(r.get("name"));
        return r;
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs at most 300 rounds of 100 ms, about 30 seconds. Each round runs pending main-looper
        // tasks, so results posted back from background work are delivered.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Checked once more, so a timeout fails with an assertion instead of returning quietly.
        assertTrue(done.call());
    }
}
