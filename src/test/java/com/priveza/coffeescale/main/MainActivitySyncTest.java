package com.priveza.coffeescale.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.priveza.acaiacoffee.datasync.SyncService;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.coffeescale.events.ChangeLayoutEvent;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.AccountPreference;

import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;

/** Draft for after MainActivity compiles. Needs the Parse backend of tools/services.sh running. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String userId = "main-" + UUID.randomUUID();

    private void logIn() {
        AccountPreference account = new AccountPreference(context);
        account.setLoginType("email");
        account.setUserId(userId);
        account.setToken("token-" + userId);
    }

    /** Robolectric hands MainActivity's bindService this running SyncService's binder. */
    private ServiceController<SyncService> syncService() {
        ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, SyncService.class), sync.get().onBind(null));
        return sync;
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.call());
    }

    @Test
    public void afterLogInTheAccountsFeaturesBecomeBoughtProducts() throws Exception {
        ParseHelper.init(context);
        ParseObject feature = new ParseObject("Features"); // only test code writes a Features row
        feature.put("userId", userId);
        feature.put("feature", "export_data");
        feature.save();
        ServiceController<SyncService> sync = syncService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        logIn();
        EventBus.getDefault().post(new ChangeLayoutEvent());
        idleUntil(() -> context.getSharedPreferences(AccountPreference.PREF_NAME, 0)
                .getStringSet(AccountPreference.BOUGHT_PRODUCTS, new HashSet<String>()).contains("export_data"));
        main.pause().stop().destroy();
        sync.destroy();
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
        ServiceController<SyncService> sync = syncService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(userId, ParseInstallation.getCurrentInstallation().getString("userId"));
        idleUntil(() -> BrewprintEntity.find(BrewprintEntity.class, "uuid=?", brew.getString("uuid")).size() == 1);
        main.pause().stop().destroy();
        sync.destroy();
    }
}
