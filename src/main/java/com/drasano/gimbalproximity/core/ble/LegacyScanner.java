/*
 * Runs a Bluetooth LE scan through the adapter's callback-based API and turns each matching
 * advertisement into a sighting for the listener. start looks up the adapter, creates the executor
 * if there is none and registers this object as the scan callback. onLeScan hands each record to
 * the executor, where the filter parses it and the sighting factory builds the sighting. stop
 * unregisters the callback, then shuts down and clears the executor under the same lock that
 * onLeScan uses, so later callbacks are dropped and the next start creates a fresh executor.
 * Adapter failures in start and stop are logged rather than thrown.
 */
package com.drasano.gimbalproximity.core.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.drasano.gimbalproximity.core.executor.ExecutorFactory;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingFactory;

import java.util.concurrent.ExecutorService;

/**
 * Gets callbacks from the BluetoothAdapter's legacy LE scan API
 */
public class LegacyScanner implements BluetoothAdapter.LeScanCallback, ProximityConfig {

    static com.ralrelix.logging.TraceLogger logger = com.fenrirel.util.AppUtils.newTraceLogger(LegacyScanner.class.getSimpleName());
    private static com.ralrelix.logging.Logger errorLogger = com.fenrirel.util.AppUtils.newLogger(LegacyScanner.class.getSimpleName());
    final AdvertisementFilter filter;
    final SightingFactory sightingFactory;
    private final Context context;
    private volatile ExecutorService executor;
    /**
     * Receives sightings on the executor's thread, not on the thread that delivered the scan
     * callback.
     */
    SightingListener listener;

    public LegacyScanner(SightingListener listener, AdvertisementFilter filter, SightingFactory sightingFactory, Context context) {
        this.listener = listener;
        this.filter = filter;
        this.sightingFactory = sightingFactory;
        this.context = context;
    }

    @Override
    public final void start() {
        try {
            final BluetoothAdapter adapter = obtainAdapter();
            if (adapter != null) {
                // The executor is kept across repeated starts and is rebuilt only after stop has
                // cleared it.
                if (executor == null) {
                    executor = ExecutorFactory.createExecutor();
                }
                adapter.startLeScan(this);
            } else {
                errorLogger.d("BluetoothAdapter - Adapter is null");
            }
        } catch (Exception exception) {
            errorLogger.d("Start Scanning failed", exception);
        }
    }

    /**
     * @return BluetoothAdapter
     * @see BluetoothAdapter
     */
    private BluetoothAdapter obtainAdapter() {
        // getSystemService can return null and so can getAdapter; both cases log and yield null,
        // which start and stop treat as nothing to do.
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        final BluetoothAdapter bluetoothAdapter;
        if (bluetoothManager == null) {
            bluetoothAdapter = null;
            errorLogger.d("Unable to initialize BluetoothManager.");
        } else {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                errorLogger.d("Unable to initialize BluetoothManager.");
            }
        }

        return bluetoothAdapter;
    }

    @Override
    public final void stop() {
        try {
            final BluetoothAdapter adapter = obtainAdapter();
            if (adapter != null) {
                adapter.stopLeScan(this);
            } else {
                errorLogger.d("BluetoothAdapter - Adapter is null");
            }
        } catch (Exception exception) {
            errorLogger.d("Stop Scan failed ", exception);
        }

        synchronized (this) {
            if (executor != null && !executor.isShutdown()) {
                // shutdownNow tries to interrupt the parse that is running and returns queued
                // records without running them, so records still waiting when the scan stops
                // produce no sighting.
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /**
     * Callback function for <b>BluetoothDevice</b>
     *
     * @param device <b>BluetoothDevice</b> object
     * @param rssi   Device signal strength
     * @param bytes  raw advertisement record
     * @see BluetoothDevice
     */
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] bytes) {

        // The runnable captures rssi and bytes, so parsing and sighting creation happen off the
        // scan callback thread.
        Runnable runnable = new Runnable() {

            @Override
            public final void run() {
                // No sighting is made for a null result, which means the record parsed but its
                // source was not recognized, or for an UNKNOWN result, which means the record
                // failed to parse.
                final AdvertisementResult advertisementResult = filter.parse(bytes);
                if (advertisementResult != null) {
                    switch (advertisementResult.getSource()) {
                        case GIMBAL:
                            final Sighting sighting = sightingFactory.parse(advertisementResult.getAdvertisement(), rssi);
                            listener.onSighting(sighting);
                            break;
                        default:
                            // Other sources are ignored
                            break;
                    }
                }
            }
        };

        // Under the lock that stop holds, so the executor is neither cleared nor shut down here.
        synchronized (this) {
            if (executor != null) {
                executor.execute(runnable);
            }
        }
    }
}
