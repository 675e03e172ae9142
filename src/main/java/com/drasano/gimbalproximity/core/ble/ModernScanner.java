package com.drasano.gimbalproximity.core.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.drasano.gimbalproximity.core.executor.ExecutorFactory;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Bluetooth Low Energy Scan Manager
 * Scanner listens and scans for beacon signals
 * using the <b>BluetoothLeScanner</b> of the Android API
 *
 * @see ScanCallback regarding callbacks and feedback from Android API scanning
 */
public class ModernScanner extends ScanCallback implements com.ralrelix.scanning.ScanModeSwitch, ProximityConfig {

    static com.ralrelix.logging.TraceLogger logger = com.fenrirel.util.AppUtils.newTraceLogger(ModernScanner.class.getSimpleName());
    private static com.ralrelix.logging.Logger errorLogger = com.fenrirel.util.AppUtils.newLogger(ModernScanner.class.getSimpleName());
    private static final byte[] emptyData = new byte[]{};
    final AdvertisementFilter filter;
    final SightingFactory sightingFactory;
    private final Context context;
    private volatile ExecutorService executor;
    /**
     * The mode is only read when a scan is started, so changing it needs a restart, which
     * useForegroundScanning() and useBackgroundScanning() perform.
     */
    private int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
    SightingListener listener;

    public ModernScanner(SightingListener listener, AdvertisementFilter filter, SightingFactory sightingFactory, Context context) {
        this.listener = listener;
        this.filter = filter;
        this.sightingFactory = sightingFactory;
        this.context = context;
    }

    @Override
    public final void start() {
        startScanning();
    }


    private BluetoothAdapter obtainAdapter() {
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

    private void startScanning() {
        try {
            final BluetoothAdapter adapter = obtainAdapter();

            if (adapter != null) {
                // An existing executor is reused; stop() clears it so that a restart creates a new
                // one.
                if (executor == null) {
                    executor = ExecutorFactory.createExecutor();
                }

                // getBluetoothLeScanner returns null while Bluetooth is off. The exception that
                // follows is caught and logged below.
                final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();

                final ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(scanMode);

                final ScanSettings scanSettings = builder.build();

                final List<ScanFilter> filters = new ArrayList<>();
                final ScanFilter.Builder filterBuilder = new ScanFilter.Builder();

                // Matches any manufacturer specific data of manufacturer id 140
                filterBuilder.setManufacturerData(140, emptyData);
                filters.add(filterBuilder.build());

                // Only results that pass the manufacturer-id filter reach onScanResult.
                scanner.startScan(filters, scanSettings, this);
            } else {
                errorLogger.d("BluetoothAdapter - Adapter is null");
            }
        } catch (Exception exception) {
            errorLogger.d("Start Scanning failed", exception);
        }

    }

    /**
     * Stop the Bluetooth scanner
     *
     * @see BluetoothLeScanner
     */
    @Override
    public final void stop() {
        // The scanner is stopped only while a live executor exists, so a repeated stop, or a stop
        // before start, leaves the scanner alone.
        final BluetoothAdapter adapter = obtainAdapter();

        synchronized (this) {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
                executor = null;
                // The executor is shut down before the scan is stopped, so queued results are
                // dropped first.
                final BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(this);
                }
            }
        }
    }

    /**
     * Callback function for Bluetooth scans
     *
     * @param callbackType the callback type
     * @param result       a <b>ScanResult</b> object
     */
    @Override
    public void onScanResult(final int callbackType, final ScanResult result) {
        // rssi and the record bytes are read on the callback thread before the result is handed
        // off to the executor.
        final int rssi = result.getRssi();
        final byte[] bytes = result.getScanRecord().getBytes();

        Runnable runnable = new Runnable() {

            @Override
            public final void run() {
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


    /**
     * Scanner failed; the failure is ignored
     *
     * @param errorCode int error code for scan failure
     */
    @Override
    public void onScanFailed(int errorCode) {
    }

    /**
     * Scan in {@link ScanSettings#SCAN_MODE_LOW_LATENCY}
     */
    @Override
    public final void useForegroundScanning() {
        // This is a no-op if the mode is already low latency, so repeated calls do not restart the
        // scan. Otherwise the scan is restarted, because the mode is only applied in
        // startScanning.
        if (scanMode != ScanSettings.SCAN_MODE_LOW_LATENCY) {
            scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
            stop();
            startScanning();
        }
    }

    /**
     * Scan in {@link ScanSettings#SCAN_MODE_BALANCED}
     */
    @Override
    public final void useBackgroundScanning() {
        // Same as useForegroundScanning(), but for balanced mode.
        if (scanMode != ScanSettings.SCAN_MODE_BALANCED) {
            scanMode = ScanSettings.SCAN_MODE_BALANCED;
            stop();
            startScanning();
        }
    }
}
