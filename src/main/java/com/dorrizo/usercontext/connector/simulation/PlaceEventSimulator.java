package com.dorrizo.usercontext.connector.simulation;

import android.os.Handler;
import android.os.Looper;

import com.dorrizo.usercontext.listeners.PlaceEventDispatcher;
import com.dorrizo.usercontext.protocol.PlaceEvent;

/**
 * Simulation mode: while started, a scheduled place event is stamped with the time it fires and
 * handed to the service's place event dispatcher after its delay, as a detected event would be.
 * Stopping drops the events not yet fired.
 */
public final class PlaceEventSimulator {

    private final PlaceEventDispatcher dispatcher;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public PlaceEventSimulator(PlaceEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void scheduleEvent(final PlaceEvent event, long delayMillis) {
        if (!started) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                event.setTime(System.currentTimeMillis());
                dispatcher.dispatchPlaceEvent(event);
            }
        }, delayMillis);
    }
}
