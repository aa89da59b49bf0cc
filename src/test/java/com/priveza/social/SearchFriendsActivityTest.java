package com.priveza.social;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.home.SearchFriendsActivity;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.utils.EncodeUtils;
import com.priveza.coffeescale.utils.ServerAPI;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the backends of tools/services.sh. */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static Set<String> names(ListView list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.adapter_frient_item_username)).getText().toString());
        }
        return names;
    }

    @Test
    public void searchByNameAndNobodyFound() throws Exception {
        Social.logIn(app, "Ivy");
        String tag = "Zed" + System.nanoTime();
        Social.user(tag + " One");
        Social.user(tag + " Two");
        SearchFriendsActivity a = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.fragment_serach_friends_listview);
        a.onQueryTextChange(tag.toLowerCase());
        assertEquals(Set.of(tag + " One", tag + " Two"), names(list));

        a.onQueryTextChange("nobody" + System.nanoTime());
        assertEquals(1, list.getCount());
        assertEquals("Nobody found", list.getAdapter().getItem(0));
    }

    @Test
    public void findsFacebookFriends() throws Exception {
        Social.logIn(app, "Jo");
        for (String[] f : new String[][]{{"100000000000002", "Alex"}, {"100000000000003", "Sam"}}) {
            Social.api(ServerAPI.CMD_LOGIN_FB, "facebook_id=" + f[0] + "&facebook_token=t&timestamp=1&secret="
                    + EncodeUtils.md5("t1") + "&name=" + f[1]);
        }
        new AccountPreference(app).setLoginType("facebook");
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
}
