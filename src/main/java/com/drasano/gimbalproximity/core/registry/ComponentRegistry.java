/*
 * A lazily created singleton that builds the engine's parts once and hands out the same instances.
 * The visit tracker wraps the shared visit store and also serves as the job scheduler and the
 * departure-interval controller, so those three getters return one object. The scanner and
 * sighting-manager getters build a new Startable on every call, but each acts on process-wide
 * state.
 */
package com.drasano.gimbalproximity.core.registry;

import com.ralrelix.proximity.ProximityOptions;
import com.drasano.gimbalproximity.core.ble.AdvertisementFilter;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.datamask.VisitStore;
import com.drasano.gimbalproximity.core.proximity.ProximityManager;
import com.drasano.gimbalproximity.core.proximity.service.ProximityServiceStopper;
import com.drasano.gimbalproximity.core.scheduler.SchedulerProvider;
import com.drasano.gimbalproximity.core.sighting.SignalPolicy;
import com.drasano.gimbalproximity.core.sighting.SignalStrengthFilter;
import com.drasano.gimbalproximity.core.sighting.TransmitterWhitelist;
import com.drasano.gimbalproximity.core.visit.DepartureIntervalController;
import com.drasano.gimbalproximity.core.visit.JobScheduler;
import com.drasano.gimbalproximity.core.visit.VisitTracker;

import java.util.TimerTask;
import java.util.UUID;

/** The engine's shared parts, one of each per process. */
public final class ComponentRegistry implements SchedulerProvider {
    private static ComponentRegistry instance;

    private final AdvertisementFilter advertisementFilter = new AdvertisementFilter(new UUID[0]);
    private final SignalPolicy signalPolicy = new SignalStrengthFilter();
    private final TransmitterWhitelist transmitterWhitelist = new TransmitterWhitelist();
    private final VisitStore visitStore = new VisitStore();
    private final VisitTracker visitTracker = new VisitTracker(visitStore);
    /**
     * volatile, so a task set on one thread is seen by the thread that reads it later.
     */
    private volatile TimerTask activeTask;

    /**
     * synchronized, so two first callers on different threads cannot create two registries.
     */
    public static synchronized ComponentRegistry getInstance() {
        if (instance == null) {
            instance = new ComponentRegistry();
        }
        return instance;
    }

    public AdvertisementFilter getAdvertisementFilter() {
        return advertisementFilter;
    }

    public SignalPolicy getSignalPolicy() {
        return signalPolicy;
    }

    public TransmitterWhitelist getTransmitterWhitelist() {
        return transmitterWhitelist;
    }

    public VisitStore getVisitStore() {
        return visitStore;
    }

    public VisitTracker getVisitTracker() {
        return visitTracker;
    }

    @Override
    public JobScheduler getScheduler() {
        return visitTracker;
    }

    /** What the app's lifecycle switches between foreground and background departure intervals. */
    public DepartureIntervalController getDepartureIntervalController() {
        return visitTracker;
    }

    /** Starts and stops BLE scanning in the proximity service. */
    public Startable getScanner() {
        return new Startable() {
            @Override
            public void start(ProximityOptions options) {
                // The options are ignored; starting only binds the service through
                // ProximityManager.
                ProximityManager.bindService();
            }

            @Override
            public void stop() {
                // The context is read at stop time, so stopping needs initialize to have run
                // first.
                new ProximityServiceStopper(ProximityContext.getInstance().getApplicationContext()).bind();
            }
        };
    }

    /** Applies the sighting options (signal smoothing). */
    public Startable getSightingManager() {
        // This method reference compiles only because start is Startable's one abstract method.
        // The options go straight to signalPolicy.setOptions.
        return signalPolicy::setOptions;
    }

    /** The timer task of an on-demand scan in progress, or null. */
    public TimerTask getActiveTask() {
        return activeTask;
    }

    public void setActiveTask(TimerTask task) {
        // Replacing the task does not cancel the previous one; null marks that no scan is running.
        activeTask = task;
    }
}
