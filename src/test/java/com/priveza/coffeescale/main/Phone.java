package com.priveza.coffeescale.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.FileProvider;

import com.priveza.acaiacoffee.datasync.SyncService;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.utils.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Sets Robolectric up as a phone (Bluetooth LE, Bluetooth and GPS on, permissions granted) and
 * hands MainActivity's bindService a created SyncService, as Android would.
 */
public final class Phone {
    private static ServiceController<SyncService> sync;

    public static void setUp(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sync = Robolectric.buildService(SyncService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                sync.get().onBind(null));
    }

    public static void close(ActivityController<MainActivity> main) {
        main.pause().stop().destroy();
        sync.destroy();
    }

    /** ParseHelper, Constants and Parse keep their set-up in statics, which outlive a test: a fresh start has none. */
    public static void unsetBackends() throws Exception {
        Field initialized = ParseHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Constants.url = "";
        // what Parse.destroy() resets, without stopping its offline queue, which has not started here
        Class<?> core = Class.forName("com.parse.ParseCorePlugins");
        Method reset = core.getDeclaredMethod("reset");
        reset.setAccessible(true);
        Method instance = core.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        reset.invoke(instance.invoke(null));
        reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    /** FileProvider keeps each authority's roots in a static cache; each test has its own storage folder. */
    public static void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
