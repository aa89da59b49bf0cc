/*
 * Robolectric tests of the friend-search screen. A name search lists users with their follow
 * state, and a follow tap creates a follow Activity row. A search with no match shows a single
 * Nobody found row, and a search that fails with an expired token still closes its loading dialog.
 * Facebook, Twitter and contact e-mail lookups list users that were registered beforehand through
 * Social.api. Most tests log in, seed users, set up the activity, trigger a search and wait for
 * the list adapter, because results arrive off the UI thread. Contacts is a ContentProvider that
 * supplies the addresses for the e-mail lookup.
 */
package com.priveza.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.home.SearchFriendsActivity;
import com.parse.ParseQuery;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.EncodeUtils;
import com.priveza.coffeescale.utils.ServerAPI;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Needs the backends of tools/services.sh. */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendsActivityTest {
    /**
     * The application context, used for logins and AccountPreference reads in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Binds each row through the adapter without a convertView and collects the username texts as
     * a set, so the checks do not depend on row order.
     */
    private static Set<String> names(ListView list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.adapter_frient_item_username)).getText().toString());
        }
        return names;
    }

    @Test
    public void searchByNameAndNobodyFound() throws Exception {
        String me = Social.logIn(app, "Ivy").get("userid");
        // System.nanoTime makes the name prefix unique to this run, so users created by earlier
        // runs on the same backend do not match the search.
        String tag = "Zed" + System.nanoTime();
        for (String n : new String[]{" One", " Two"}) {
            // Ivy follows One and Two but not Three, which gives two rows shown as followed and
            // one shown as not followed.
            Social.save("Activity", "type", "follow", "fromUser", me, "toUser", Social.user(tag + n).get("userid"));
        }
        String three = Social.user(tag + " Three").get("userid");
        ActivityController<SearchFriendsActivity> screen = Robolectric.buildActivity(SearchFriendsActivity.class).setup();
        SearchFriendsActivity a = screen.get();
        // Waiting for two entries in the stored comma-separated following list ensures the follow
        // state is known before the search runs.
        Social.waitFor(() -> new AccountPreference(app).getFollowingList().split(",").length == 2);
        ListView list = a.findViewById(R.id.fragment_serach_friends_listview);
        // The query is lower-cased while the names are not, so the match has to ignore case.
        a.onQueryTextChange(tag.toLowerCase());
        assertNull(list.getAdapter()); // the search runs off the UI thread
        Social.waitFor(() -> list.getAdapter() != null);
        assertEquals(Set.of(tag + " One", tag + " Two", tag + " Three"), names(list));
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean isThree = ((TextView) row.findViewById(R.id.adapter_frient_item_username)).getText().toString().endsWith("Three");
            ImageView follow = row.findViewById(R.id.adapter_frient_item_follow);
            // Followed users show icon_following and Three shows icon_unfollow; only Three's icon
            // is tapped.
            assertEquals(isThree ? R.drawable.icon_unfollow : R.drawable.icon_following, shadowOf(follow.getDrawable()).getCreatedFromResId());
            if (isThree) {
                follow.performClick();
            }
        }
        // The follow is confirmed by exactly one Activity row from Ivy to Three.
        Social.waitFor(() -> ParseQuery.getQuery("Activity").whereEqualTo("fromUser", me).whereEqualTo("toUser", three).count() == 1);

        a.onQueryTextChange("nobody" + System.nanoTime());
        // A search with no result swaps in a plain ArrayAdapter holding one string, not a user
        // row.
        Social.waitFor(() -> list.getAdapter() instanceof ArrayAdapter);
        assertEquals(1, list.getCount());
        assertEquals("Nobody found", list.getAdapter().getItem(0));
        // Destroying the screen must unregister it from the default EventBus.
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    @Test
    public void aFailedSearchClosesTheLoadingDialog() throws Exception {
        Social.logIn(app, "Lou");
        // The stored token is replaced with expired, so the e-mail search fails; the loading
        // dialog must be dismissed anyway.
        new AccountPreference(app).setToken("expired");
        SearchFriendsActivity a = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        // The e-mail button first shows a confirmation AlertDialog. Its positive button starts the
        // search, and the loading dialog then becomes the latest dialog.
        a.findViewById(R.id.fragment_serach_friends_btn_email).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Social.waitFor(() -> !loading.isShowing());
    }

    @Test
    public void findsFacebookFriends() throws Exception {
        Social.logIn(app, "Jo");
        for (String[] f : new String[][]{{"100000000000002", "Alex"}, {"100000000000003", "Sam"}}) {
            // Each friend is registered through the Facebook login command, with the name the list
            // is expected to show.
            Social.api(ServerAPI.CMD_LOGIN_FB, "facebook_id=" + f[0] + "&facebook_token=t&timestamp=1&secret="
                    + EncodeUtils.md5("t1") + "&name=" + f[1]);
        }
        // The login type is set to facebook before the screen is built and the button is tapped.
        new AccountPreference(app).setLoginType("facebook");
        // The user_friends permission is requested before the screen is built, and each listener
        // callback ignores the outcome.
        SimpleFacebook.getInstance().requestNewPermissions(new Permission[]{Permission.USER_FRIENDS}, true,
                new OnNewPermissionsListener() {
                    public void onSuccess(String accessToken) {}
                    public void onFail(String reason) {}
                    public void onException(Throwable throwable) {}
                    public void onThinking() {}
                    public void onNotAcceptingPermissions(Permission.Type type) {}
                });
        SearchFriendsActivity a = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        a.findViewById(R.id.fragment_serach_friends_btn_fb).performClick();
        ListView list = a.findViewById(R.id.fragment_serach_friends_listview);
        Social.waitFor(() -> list.getAdapter() != null);
        assertEquals(Set.of("Alex", "Sam"), names(list));
    }

    /** The Twitter stand-in account follows 2000000002 and 2000000003; both use the app. */
    @Test
    public void findsTwitterFollowings() throws Exception {
        Social.logIn(app, "Tia");
        for (String[] u : new String[][]{{"2000000002", "Kim"}, {"2000000003", "Lee"}}) {
            // The two Twitter users are registered through the login_twitter command as Kim and
            // Lee, the names the list must show.
            Social.api("login_twitter", "twitter_id=" + u[0] + "&twitter_token=t&timestamp=1&secret="
                    + com.priveza.coffeescale.utils.EncodeUtils.md5("t1") + "&name=" + u[1]);
        }
        SearchFriendsActivity a = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        a.findViewById(R.id.fragment_serach_friends_btn_twitter).performClick();
        ListView list = a.findViewById(R.id.fragment_serach_friends_listview);
        Social.waitFor(() -> list.getAdapter() != null);
        assertEquals(Set.of("Kim", "Lee"), names(list));
    }

    /** The phone's contacts: their e-mail addresses. */
    public static class Contacts extends android.content.ContentProvider {
        /**
         * The test sets these addresses before registering the provider.
         */
        static String[] emails;

        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and sort order, and returns one row per address with the
         * address in the first requested column.
         */
        public android.database.Cursor query(android.net.Uri u, String[] columns, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
            for (String e : emails) c.addRow(new Object[]{e});
            return c;
        }
        public String getType(android.net.Uri u) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void findsContactsByEmail() throws Exception {
        Social.logIn(app, "Mo");
        String tag = "c" + System.nanoTime();
        for (String n : new String[]{"Pat", "Rae"}) {
            // Pat and Rae register by e-mail, while the third contact address belongs to no
            // account, so only two names are expected.
            Social.api(ServerAPI.CMD_EMAIL_REGISTER, "email=" + tag + n + "@example.org&password=secret1&name=" + n);
        }
        Contacts.emails = new String[]{tag + "Pat@example.org", tag + "Rae@example.org", tag + "nobody@example.org"};
        // Registering the provider at ContactsContract.AUTHORITY routes the screen's contacts
        // queries to Contacts.
        Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        SearchFriendsActivity a = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        a.findViewById(R.id.fragment_serach_friends_btn_email).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = a.findViewById(R.id.fragment_serach_friends_listview);
        Social.waitFor(() -> list.getAdapter() != null);
        assertEquals(Set.of("Pat", "Rae"), names(list));
    }
}
