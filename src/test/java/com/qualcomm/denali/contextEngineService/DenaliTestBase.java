/*
 * Gives each subclass test a freshly started engine over the Robolectric application and destroys
 * it after the test. onDenali sends a Callable to the engine thread and blocks until it has run,
 * rethrowing its failure. The other helpers simulate platform broadcasts and location fixes, then
 * idle the main looper so receivers run before the test continues. Because the engine thread runs
 * steps in order, waiting for an empty step shows that earlier queued work is done.
 */
package com.qualcomm.denali.contextEngineService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the engine in-process (startWithoutService) with the shipped configuration; runs steps on its Denali thread. */
public abstract class DenaliTestBase {
    /**
     * Ends with a dot so PKG plus a simple name gives the full class name used by the service.
     */
    static final String PKG = "com.qualcomm.denali.contextEngineService.";
    protected Application app;
    protected DenaliContextEngineService service;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = new DenaliContextEngineService().startWithoutService(app).getService();
        // An empty step that returns only after the start-up work queued on the engine thread has
        // run, so tests see started plugins.
        onDenali(() -> null);
    }

    @After
    public void stopService() {
        // Destroys the service after every test so the next test's service starts fresh.
        service.onDestroy();
    }

    @SuppressWarnings("unchecked")
    protected <T> T plugin(String simpleName) {
        // Unchecked: a wrong type shows up as a ClassCastException where the caller assigns it,
        // and a plugin that is not running comes back as null.
        return (T) service.getPlugin(PKG + simpleName);
    }

    /** Runs the step on the Denali thread, after everything queued there before it. */
    protected <T> T onDenali(final Callable<T> step) throws Exception {
        // Slot 0 holds the result and slot 1 holds the throwable, since the lambda cannot assign
        // locals.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        service.runOnDenaliThread(() -> {
            try {
                result[0] = step.call();
            } catch (Throwable t) {
                result[1] = t;
            }
            // Counted down on both paths, so the waiting thread is always released once the step
            // has run.
            done.countDown();
        });
        // If the engine thread has not run the step within 20 seconds, the test fails instead of
        // hanging.
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("Denali thread stuck");
        // Checked and runtime exceptions are rethrown as they are; Errors and other throwables are
        // wrapped in an AssertionError.
        if (result[1] instanceof Exception) throw (Exception) result[1];
        if (result[1] != null) throw new AssertionError(result[1]);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /** Waits for a step queued on the Denali thread and for the messages that step queues there. */
    protected void settle() throws Exception {
        // The first step waits for what was already queued; the second waits for what those
        // messages queued in turn.
        onDenali(() -> null);
        onDenali(() -> null);
    }

    protected void idleMain() {
        // Robolectric delivers broadcasts on the main looper, so idling it runs the registered
        // receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Wi-Fi scan finding the given access points (bssid, ssid, ...). */
    protected void scan(String... bssidSsid) {
        android.net.wifi.WifiManager wifi = app.getSystemService(android.net.wifi.WifiManager.class);
        // Arguments come in bssid/ssid pairs, and every result gets level -50.
        ScanResult[] results = new ScanResult[bssidSsid.length / 2];
        for (int i = 0; i < results.length; i++) {
            results[i] = new ScanResult();
            results[i].BSSID = bssidSsid[2 * i];
            results[i].SSID = bssidSsid[2 * i + 1];
            results[i].level = -50;
        }
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        // Sets the shadow's scan results before broadcasting, so receivers reading results see
        // these.
        app.sendBroadcast(new Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idleMain();
    }

    /** A Wi-Fi network state change, as the platform broadcasts it. */
    protected void network(NetworkInfo.State state, String bssid) {
        // The detailed state is null, the network type is TYPE_WIFI with subtype 0 and marked
        // available, and the state is the one given.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, info)
                .putExtra(android.net.wifi.WifiManager.EXTRA_BSSID, bssid));
        idleMain();
    }

    /** Gives a fix to the platform location provider, as the device would. */
    protected void fix(double lat, double lon, long timeMs) throws Exception {
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(timeMs);
        // Both the wall time and the elapsed-realtime time are taken from timeMs.
        l.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(timeMs));
        l.setAccuracy(20);
        android.location.LocationManager lm = app.getSystemService(android.location.LocationManager.class);
        shadowOf(lm).simulateLocation(l);
        // Waits for the engine thread to handle the simulated fix.
        onDenali(() -> null);
    }
}
