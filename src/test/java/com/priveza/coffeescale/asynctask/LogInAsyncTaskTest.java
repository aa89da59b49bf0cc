/*
 * Runs the email log-in task against a live HTTP API. Before each test, a fresh address is
 * registered with a plain form POST, and the JSON reply is parsed and kept. The logIn helper then
 * runs the task with the right or a wrong password. It blocks on the background part, drains the
 * main looper so the completion callback runs, and returns the map the callback received. The
 * tests compare that map with the registration reply or look for the error message.
 */
package com.priveza.coffeescale.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.ServerAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the HTTP API of tools/services.sh running. */
@RunWith(RobolectricTestRunner.class)
public class LogInAsyncTaskTest {
    /**
     * The nanoTime suffix gives each test instance an address not registered before, so
     * registering it again on the server cannot fail.
     */
    private final String email = "ann" + System.nanoTime() + "@example.org";
    private HashMap<String, String> registered;

    @Before
    public void registerUser() throws Exception {
        ParseHelper.init(RuntimeEnvironment.getApplication());
        // Only the email needs URL-encoding here. The password "secret1" and the name "Ann" are
        // the values the tests later log in with and compare against.
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret1&name=Ann";
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.url + ServerAPI.CMD_EMAIL_REGISTER).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies the reply in 4096-byte chunks until read returns 0 or -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        // The parsed map keeps userid and usrtoken, which the successful log-in is expected to
        // repeat exactly.
        registered = new JsonHandler(body.toString("UTF-8"), ServerAPI.CMD_EMAIL_REGISTER).parse();
        assertNull(registered.get("err_msg"));
    }

    private HashMap<String, String> logIn(String password) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "email");
        map.put("email", email);
        map.put("password", password);
        // The callback writes into this map because the anonymous class can only use effectively
        // final locals, and it cannot assign a plain variable.
        final HashMap<String, HashMap<String, String>> got = new HashMap<>();
        LogInAsyncTask task = new LogInAsyncTask(new onLogInCompleted() {
            @Override
            public void onTaskCompleted(HashMap<String, String> result) {
                got.put("result", result);
            }
        }, map);
        task.execute();
        // get waits up to 30 s for the background work. The callback is posted to the main looper,
        // which Robolectric runs only when idled, so the next line is needed before checking for
        // the result.
        task.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.containsKey("result"));
        return got.get("result");
    }

    @Test
    public void emailLogInGivesTheRegisteredUser() throws Exception {
        HashMap<String, String> result = logIn("secret1");
        assertNull(result.get("err_msg"));
        assertEquals(registered.get("userid"), result.get("userid"));
        assertEquals(registered.get("usrtoken"), result.get("usrtoken"));
        assertEquals("Ann", result.get("name"));
    }

    @Test
    public void wrongPasswordGivesErrMsg() throws Exception {
        HashMap<String, String> result = logIn("secret2");
        // A wrong password must produce an err_msg containing this text and must not produce any
        // token.
        assertTrue(result.get("err_msg").contains("password is incorrect"));
        assertNull(result.get("usrtoken"));
    }
}
