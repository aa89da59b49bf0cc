/*
 * Helpers that let the social tests reach the live backends. api sends a form to Constants.url
 * plus a command and parses the JSON reply with JsonHandler. user registers a fresh account
 * through api, and logIn also stores that account in AccountPreference so app code sees someone
 * signed in. save writes a Parse row and blocks until it is stored. waitFor drives the main looper
 * so that replies posted back from background work can land.
 */
package com.priveza.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.parse.ParseObject;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.ServerAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** Test helpers for the social tests: API users, the logged-in account, Parse rows, waiting. */
public class Social {

    public static HashMap<String, String> api(String cmd, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.url + cmd).openConnection();
        // Turning output on makes HttpURLConnection send a POST, and the form bytes written next
        // are its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // Reading stops once read returns -1 at end of stream, and the bytes gathered so far
            // form the reply.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return new JsonHandler(body.toString("UTF-8"), cmd).parse();
    }

    /** A new e-mail user of the HTTP API (userid, usrtoken, name). */
    public static HashMap<String, String> user(String name) throws Exception {
        ParseHelper.init(org.robolectric.RuntimeEnvironment.getApplication());
        // The nanoTime in the address gives every call a new e-mail, so repeated runs never
        // register the same user twice.
        return api(ServerAPI.CMD_EMAIL_REGISTER, "email=u" + System.nanoTime() + "@example.org&password=secret1&name=" + name);
    }

    public static HashMap<String, String> logIn(Context ctx, String name) throws Exception {
        HashMap<String, String> u = user(name);
        AccountPreference account = new AccountPreference(ctx);
        account.setUserId(u.get("userid"));
        account.setToken(u.get("usrtoken"));
        account.setName(name);
        account.setLoginType("email");
        return u;
    }

    /** Saves a Parse row from name/value pairs. */
    public static ParseObject save(String table, Object... pairs) throws Exception {
        ParseObject o = new ParseObject(table);
        // Pairs alternate name then value, so save("t", "a", 1) puts a=1. An odd count makes
        // pairs[i + 1] run past the end and throw.
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        o.save();
        return o;
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 300 rounds with a 100 ms sleep give about 30 s, plus however long the idling takes.
        for (int i = 0; i < 300; i++) {
            // Running the main looper's queued tasks first lets callbacks posted by network
            // threads update the state the condition reads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        // One last check after the final sleep, so a condition that came true just then still
        // passes; otherwise it fails with "timed out".
        assertTrue("timed out", condition.call());
    }
}
