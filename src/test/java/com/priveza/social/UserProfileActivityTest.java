/*
 * Drives UserProfileActivity against the live backends, each test first logging in a new account
 * through Social. A profile is opened with intent extras for id, name, location and about, and the
 * test reads its EditText fields and its follow icon. One test has a second user set a website and
 * location through the API, waits for those to load, opens the website, then follows and
 * unfollows. For each step it checks the icon and the count of follow rows in the Parse Activity
 * table. The other tests cover an offline visit to the official account and an id the API does not
 * know.
 */
package com.priveza.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.parse.ParseQuery;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.ServerAPI;
import com.garravio.profile.UserProfileActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the backends of tools/services.sh. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The extras are keyed id, name, location and about, and location and about here give the
     * values that show when no profile is loaded.
     */
    private Activity open(String id, String name) {
        Intent intent = new Intent(app, UserProfileActivity.class).putExtra("id", id).putExtra("name", name)
                .putExtra("location", "Oslo").putExtra("about", "Roaster");
        // setup runs create, start and resume, so the profile load has already started when this
        // returns.
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    private String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric records the drawable resource an ImageView's picture came from, so the icon can
     * be compared with R.drawable ids.
     */
    private int followIcon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.activity_feed_profile_follow)).getDrawable()).getCreatedFromResId();
    }

    /**
     * count runs a blocking Parse query over follow rows from one user to another, and waitFor
     * polls it until the backend write arrives.
     */
    private int follows(String from, String to) throws Exception {
        return ParseQuery.getQuery("Activity").whereEqualTo("type", "follow").whereEqualTo("fromUser", from)
                .whereEqualTo("toUser", to).count();
    }

    @Test
    public void showsTheProfileAndFollowsAndUnfollows() throws Exception {
        HashMap<String, String> me = Social.logIn(app, "Eve");
        HashMap<String, String> fay = Social.user("Fay");
        // The profile is updated before the activity opens, so its first lookup already returns
        // the new website and location.
        Social.api(ServerAPI.CMD_UPDATE_PROFILE, "usrtoken=" + fay.get("usrtoken") + "&website=https://fay.example&location=Bergen");
        Activity a = open(fay.get("userid"), "Fay");
        // The profile loads asynchronously, so the test waits for the website; the location check
        // after it relies on the same reply.
        Social.waitFor(() -> text(a, R.id.activity_setting_profile_tv_website).equals("https://fay.example"));
        assertEquals("Bergen", text(a, R.id.activity_setting_profile_tv_location));
        a.findViewById(R.id.activity_setting_profile_tv_website).performClick();
        assertEquals("https://fay.example", shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.activity_feed_profile_follow).performClick();
        // The icon changes right away on the click, before the follow row exists, which is why the
        // row count is awaited separately.
        assertEquals(R.drawable.icon_following, followIcon(a));
        Social.waitFor(() -> follows(me.get("userid"), fay.get("userid")) == 1);
        a.findViewById(R.id.activity_feed_profile_follow).performClick();
        assertEquals(R.drawable.icon_unfollow, followIcon(a));
        Social.waitFor(() -> follows(me.get("userid"), fay.get("userid")) == 0);
    }

    @Test
    public void offlineTheOfficialAccountShowsItsExtrasAndCannotBeUnfollowed() throws Exception {
        Social.logIn(app, "Gil");
        new AccountPreference(app).setFollowingList("[\"" + Constants.priveza_id + "\"]");
        // No active network makes the app see itself as offline, so only the extras can fill the
        // profile.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity a = open(Constants.priveza_id, "Official");
        assertEquals("Oslo", text(a, R.id.activity_setting_profile_tv_location));
        assertEquals("Roaster", text(a, R.id.activity_setting_profile_tv_aboutme));
        a.findViewById(R.id.activity_feed_profile_follow).performClick();
        // With the official id in the stored following list, a tap leaves the icon on following.
        assertEquals(R.drawable.icon_following, followIcon(a));
    }

    @Test
    public void aProfileTheApiDoesNotKnowKeepsTheGivenName() throws Exception {
        Social.logIn(app, "Hal");
        Activity a = open("nobody-" + System.nanoTime(), "Ghost");
        // The location extra shows first, so waiting for an empty field waits for the lookup's
        // reply to replace it.
        Social.waitFor(() -> text(a, R.id.activity_setting_profile_tv_location).isEmpty());
        assertEquals("Ghost", text(a, R.id.activity_setting_profile_tv_username));
        assertEquals("", text(a, R.id.activity_setting_profile_tv_website));
    }
}
