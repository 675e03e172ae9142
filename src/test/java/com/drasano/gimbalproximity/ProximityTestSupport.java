package com.drasano.gimbalproximity;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.ProximityRoutes;

import com.ralrelix.service.ProximityService;
import com.ralrelix.service.ProximityServiceManager;
import com.drasano.gimbalproximity.core.context.ProximityInitState;
import com.drasano.gimbalproximity.core.datamask.TransmitterCache;
import com.drasano.gimbalproximity.core.proximity.ProximityManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the proximity SDK as an app would under Robolectric, against the backend stand-in: as a rule, each
 * test starts with the stand-in on loopback and a Bluetooth LE device with the proximity service bound.
 */
public final class ProximityTestSupport extends ExternalResource {
    public static final String APP_ID = "lifepilot";
    public static final String APP_SECRET = "lifepilot";
    /** Payload of "Vor Frue Kirke" in backend/proximity.json, at 21 degrees and battery level 3. */
    public static final String KIRKE_PAYLOAD = "01" + "4B414C554E44424F52474B4952434831" + "FE03";

    public Application app;
    public Backend backend;

    public ProximityTestSupport start() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
        backend = new Backend().start(Backend.PORT);
        ProximityRoutes.install(backend);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        IBinder binder = Robolectric.buildService(ProximityService.class).create().get().onBind(null);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProximityService.class), binder);
        return this;
    }

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Initializes and starts the SDK as the app does, and waits until the app is registered. */
    public void startRegistered() throws Exception {
        final boolean[] started = new boolean[1];
        com.ralrelix.proximity.Proximity.initialize(app, APP_ID, APP_SECRET);
        com.ralrelix.proximity.Proximity.startService(new com.ralrelix.proximity.ProximityListener() {
            @Override
            public void serviceStarted() {
                started[0] = true;
            }

            @Override
            public void startServiceFailed(int errorCode, String message) {
                throw new AssertionError(message);
            }
        });
        await(10000, () -> started[0]);
    }

    public void stop() {
        backend.stop();
    }

    /** Process-wide singletons of the SDK start afresh for each test's new application. */
    private static void reset() throws Exception {
        for (String name : new String[] {"com.ralrelix.service.ProximityServiceManager",
                "com.drasano.gimbalproximity.core.proximity.ProximityManager",
                "com.drasano.gimbalproximity.core.registry.ComponentRegistry",
                "com.drasano.gimbalproximity.core.sighting.SightingBroadcaster",
                "com.drasano.gimbalproximity.core.config.ProximityConfigurationManager",
                "com.drasano.gimbalproximity.core.config.ServerConfig",
                "com.drasano.gimbalproximity.core.datamask.DataMaskCache",
                "com.drasano.gimbalproximity.core.location.googleplayservices.LocationClientFacadeImpl",
                "com.ralrelix.internal.monitor.ApplicationMonitor"}) {
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field t = TransmitterCache.class.getDeclaredField("TRANSMITTERS");
        t.setAccessible(true);
        ((Map<?, ?>) t.get(null)).clear();
        ProximityInitState.setInitialized(false);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static void await(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The on-air record: 16-bit service id FEFD, then manufacturer data of company 140. */
    public static byte[] advertisement(String payloadHex) {
        return enginehost.Input.advertisement(payloadHex);
    }

    /** Delivers an advertisement to every scan the app has running, as the device's radio does. */
    public void receive(String payloadHex, int rssi) {
        enginehost.Input.advertise(payloadHex, rssi);
    }
}
