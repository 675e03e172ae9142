/*
 * Serves as the process-wide entry point to the proximity service. start records the app id and
 * secret, then starts a service through an intent named after the host package. startWithListener
 * stops scanning and reports success at once when a uuid is already stored; otherwise it binds the
 * proximity service and routes the result through ManagerCallback. initGimbal wires the current
 * scan engine into the application monitor. Each helper builds a fresh ProximityStore from
 * ProximityContext, so that context must be initialized, as start does, before any other method
 * here runs.
 */
package com.drasano.gimbalproximity.core.proximity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.internal.monitor.ApplicationMonitor;
import com.ralrelix.proximity.ProximityListener;
import com.ralrelix.service.ProximityServiceManager;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.ProximityCredentials;
import com.drasano.gimbalproximity.core.ble.ModernScanner;
import com.drasano.gimbalproximity.core.ble.ProximityConfig;
import com.drasano.gimbalproximity.core.ble.ScanCycleTask;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.registry.ComponentRegistry;
import com.drasano.gimbalproximity.core.proximity.service.ProximityServiceBinder;
import com.drasano.gimbalproximity.core.proximity.service.ProximityServiceConnector;
import com.drasano.gimbalproximity.core.proximity.service.ProximityServiceStopper;

/*
 * The main entrance to the Proximity SDK.
 *
 */
public class ProximityManager {

    static final com.ralrelix.logging.TraceLogger logger = AppUtils.newTraceLogger(ProximityManager.class.getName());

    // The one-and-only instance of ProximityManager, one per process space.
    private static ProximityManager instance = null;
    /**
     *
     * @return the 1 and only ProximityManager instance
     */
    public static ProximityManager getInstance() {
        // The unlocked check skips locking once the instance exists; createInstance checks again
        // under the class lock, so concurrent first calls still build a single manager.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new ProximityManager();
        }
    }

    /**
     * Initializes the Proximity SDK.
     * @param context a context
     * @param appId identifies the host app
     * @param appSecret authentication token
     */
    public static void start(Context context, String appId, String appSecret) {
        // This must run first, because createStore and every later method read their context from
        // ProximityContext.
        ProximityContext.initialize(context);

        // Each createStore call builds a new ProximityStore from the same context, so the id and
        // the secret are written through two separate store objects.
        createStore().setAppId(appId);
        createStore().setAppSecret(appSecret);

        // The intent's action is the host package name, and setPackage limits delivery to the host
        // app itself.
        Intent gimbalServiceIntent = new Intent(context.getPackageName());
        gimbalServiceIntent.setPackage(context.getPackageName());

        context.startService(gimbalServiceIntent);
    }


    // Keep a reference to the listener around until the service based operation is completed.
    ProximityListener listener;

    /**
     * Binds on the service unless a uuid is already stored.
     * @param listener callback
     */
    public final void startWithListener(ProximityListener listener) {
        // A stored uuid means registration already finished, so nothing is bound and the listener
        // is called synchronously without being kept.
        boolean registered = (createStore().getUuid() != null);
        if (registered) {
            // The returned manager is discarded; only the call's side effects matter before the
            // static stopScan.
            ProximityServiceManager.getInstance(ProximityContext.getInstance().getContext());
            ProximityServiceManager.stopScan();
            listener.serviceStarted();
        } else {
            // This is stored before binding because ManagerCallback reads this field when the bind
            // result arrives; a later call overwrites it, so only the latest listener is told.
            this.listener = listener;

            ResponseCallback callback = new ManagerCallback(this);

            Context context = ProximityContext.getInstance().getContext();

            // Binding with the application context keeps the binding independent of the lifetime
            // of whatever context the caller passed to start.
            new ProximityServiceBinder(context.getApplicationContext(), callback).bind();
        }
    }

    public static void bindService() {
        Context context = ProximityContext.getInstance().getContext();

        new ProximityServiceConnector(context.getApplicationContext()).bind();
    }

    public static void unbindService() {
        // A stored access token is taken to mean a session exists; without one, nothing is bound.
        boolean shouldUnbind = (createStore().getAccessToken() != null);
        if (shouldUnbind) {
            Context context = ProximityContext.getInstance().getContext();

            // The stored context is passed as is, not its application context as the bind paths
            // use.
            new ProximityServiceStopper(context).bind();
        }
    }

    public static ProximityCredentials getCredentials() {
        // Either value may be null if registration or the token exchange has not completed; the
        // credentials object is built regardless.
        String uuid = createStore().getUuid();

        String accessToken = createStore().getAccessToken();

        return new ProximityCredentials(uuid, accessToken);
    }


    public static void initialize() {
    }

    public static void shutdown() {
    }

    /**
     * No store is cached, so each call reads the current ProximityContext, and an uninitialized
     * context fails here.
     */
    private static ProximityStore createStore() {
        return new ProximityStore(ProximityContext.getInstance().getContext());
    }

    public static void initGimbal(Application application) {
        ApplicationMonitor monitor = ApplicationMonitor.getInstance(application);
        // The monitor receives the registry's departure interval controller before any scanner is
        // attached.
        monitor.setDepartureIntervalController(ComponentRegistry.getInstance().getDepartureIntervalController());

        ProximityServiceManager serviceManager = ProximityServiceManager.getInstance(ProximityContext.getInstance().getContext());
        ProximityConfig engine = serviceManager.getEngine();
        // A scanner is attached only when the engine is one of these two types; any other engine
        // leaves the monitor without one.
        if (engine instanceof ScanCycleTask) {
            monitor.attachScanner((ScanCycleTask) engine);
        } else if (engine instanceof ModernScanner) {
            monitor.attachScanner((ModernScanner) engine);
        }
    }
}
