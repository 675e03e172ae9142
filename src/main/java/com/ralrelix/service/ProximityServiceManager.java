package com.ralrelix.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.android.battery.BatteryState;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.ble.AdvertisementFilter;
import com.drasano.gimbalproximity.core.ble.LegacyScanner;
import com.drasano.gimbalproximity.core.ble.ModernScanner;
import com.drasano.gimbalproximity.core.ble.ProximityConfig;
import com.drasano.gimbalproximity.core.ble.ScanCycleTask;
import com.drasano.gimbalproximity.core.ble.SightingListener;
import com.drasano.gimbalproximity.core.registry.ComponentRegistry;
import com.drasano.gimbalproximity.core.config.ProximityConfigurationManager;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.location.LocationClientFacade;
import com.drasano.gimbalproximity.core.location.LocationClientProvider;
import com.drasano.gimbalproximity.core.service.api.ConfigurationApi;
import com.drasano.gimbalproximity.core.service.api.ProximityApiClient;
import com.drasano.gimbalproximity.core.sighting.SightingFacadeImpl;
import com.drasano.gimbalproximity.core.sighting.SightingParserFactory;
import com.drasano.gimbalproximity.core.tracking.beacon.BeaconTracker;
import com.drasano.gimbalproximity.core.tracking.beacon.BeaconTrackerImpl;
import com.drasano.gimbalproximity.core.visit.ScheduledJobs;

/**
 * Proximity Manager service is responsible to initialize all the required components based on the
 * Os version
 */
public class ProximityServiceManager implements ProximityEngineProvider {

    /** Trace logger for this class. */
    private static final TraceLogger log =
            AppUtils.newTraceLogger(ProximityServiceManager.class.getName());

    /** Error logger for this class. */
    private final static Logger errorLog =
            AppUtils.newLogger(ProximityServiceManager.class.getName());

    /** The app context. */
    private final Context appContext;

    /** The config manager. */
    private ProximityConfigurationManager configManager;

    /** The storage. */
    private ProximityStore storage;

    /** The api client. */
    private ConfigurationApi apiClient;

    /** The engine. */
    private ProximityConfig engine;

    /** The singleton instance. */
    private static ProximityServiceManager instance;

    /** The sighting facade. */
    private SightingFacadeImpl sightingFacade;

    /** The scheduled jobs. */
    private ScheduledJobs scheduledJobs;

    /** The beacon tracker. */
    private BeaconTracker beaconTracker;

    /**
     * Instantiates a new proximity service manager.
     *
     * @param applicationContext the application context
     */
    private ProximityServiceManager(Context applicationContext) {

        appContext = applicationContext;
    }

    /**
     * Returns the singleton instance of the manager.
     *
     * @param context the context
     * @return the instance
     */
    public static ProximityServiceManager getInstance(Context context) {
        // The full component graph is built once. Later calls return the same instance and ignore
        // their context.
        if (instance == null) {
            // Holds the application context so a caller's activity or service context is not
            // retained.
            instance = new ProximityServiceManager(context.getApplicationContext());

            // Initialize the singleton ProximityContext
            ProximityContext.initialize(instance.appContext.getApplicationContext());

            instance.storage = new ProximityStore(instance.appContext.getApplicationContext());

            // Obtain the proximity api client
            instance.apiClient = ProximityApiClient.getInstance();

            // Obtain the configuration manager
            instance.configManager = ProximityConfigurationManager.getInstance();

            ComponentRegistry.getInstance();
            LocationClientFacade locator = LocationClientProvider.getClient(instance.appContext);
            // The factory may return null. The sighting facade then receives a null locator.
            if(locator != null) {
                locator.init();
            }
            // Create the sighting facade
            instance.sightingFacade = new SightingFacadeImpl(instance.apiClient,
                    instance.storage,
                    instance.appContext,
                    locator);

            // Create the scheduled jobs and hook them up to the sightings
            SightingFacadeImpl sightings = instance.sightingFacade;
            Context applicationContext = instance.appContext.getApplicationContext();
            ComponentRegistry registry = ComponentRegistry.getInstance();
            instance.scheduledJobs = new ScheduledJobs(applicationContext,registry,sightings);
            // The jobs are initialized and started before the sightings job is attached to the
            // facade.
            instance.scheduledJobs.init();
            instance.scheduledJobs.start();
            instance.sightingFacade.setListener(instance.scheduledJobs.getSightingCollector());

            // pick the scanner for the OS version
            AdvertisementFilter filter = ComponentRegistry.getInstance().getAdvertisementFilter();

            SightingListener listener = new SightingListener(instance.sightingFacade);

            // The android.bluetooth.le scanner API exists from API 21. Older versions use the
            // legacy scanner, driven by a scan cycle task.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                LegacyScanner scanner = new LegacyScanner(listener,
                        filter,
                        SightingParserFactory.getInstance(),
                        instance.appContext);
                instance.engine = new ScanCycleTask(scanner);
            } else {
                instance.engine = new ModernScanner(listener,
                        filter,
                        SightingParserFactory.getInstance(),
                        instance.appContext);

            }

            // Create an instance of the beacon tracker
            instance.beaconTracker =
                    new BeaconTrackerImpl(instance.apiClient,
                            instance.engine,
                            instance.storage);

            // start the scan schedule
            instance.beaconTracker.schedule();

            LocalBroadcastManager broadcastManager =
                    LocalBroadcastManager.getInstance(instance.appContext);

            // Register the config manager for the config check alarm
            instance.appContext.registerReceiver(instance.configManager,
                    new IntentFilter("com.drasano.gimbalproximity.acion.ALARM_FOR_CONFIG_CHECK"));

            // instance is already assigned at this point. ProximityService.onCreate therefore gets
            // this manager from getInstance instead of building a second one. setPackage restricts
            // the intent to this app, as Android 5.0 and later reject implicit service intents.
            Intent intent = new Intent(context.getPackageName());
            intent.setPackage(context.getPackageName());
            context.startService(intent);
            errorLog.info("Proxmity Service started by {}", context.getPackageName()); 
        }

        return instance;
    }

    /**
     * Shutdown.
     */
    public void shutdown() {

        // Stops scanning, disposes sightings and cancels the active task. instance is not cleared,
        // so getInstance keeps returning this manager.
        if (engine  != null) {
            engine.stop();
        }

        if (sightingFacade != null) {
            sightingFacade.dispose();
        }

        if ( ComponentRegistry.getInstance().getActiveTask() != null) {
             ComponentRegistry.getInstance().getActiveTask().cancel();
        }

        ComponentRegistry.getInstance();

    }


    @Override
    public ProximityConfig getEngine() {

        return engine;
    }

    /**
     * Start scan.
     *
     * @param responseCallback the callback
     */
    public static void startScan(ResponseCallback<Void> responseCallback) {
    	// These static methods require getInstance to have run first.
    	instance.beaconTracker.scan(responseCallback);
    }

    /**
     * Stop scan.
     */
    public static void stopScan() {
    	// Ending an on-demand scan means returning to the periodic schedule set up in getInstance.
    	instance.beaconTracker.schedule();
    }

    /**
     * Update the battery details.
     *
     * @param powerState the power state
     */
    public static void updateBattery(BatteryState powerState) {
        instance.beaconTracker.updateBattery(powerState);
    }

}
