/*
 * Connects the stored simulation setting to the place event simulator. start() and stop() change
 * the setting first and then start or stop the simulator. scheduleEvent() passes events straight
 * to the simulator, with a delay in milliseconds as sent by DelayChoiceListener.
 */
package com.dorrizo.usercontext.plugin.places.simulation;

import android.content.Context;

import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.connector.ConnectorManager;
import com.dorrizo.usercontext.connector.simulation.PlaceEventSimulator;
import com.dorrizo.usercontext.plugin.PluginService;
import com.dorrizo.usercontext.protocol.PlaceEvent;

public final class SimulationController {

    private final PlaceEventSimulator simulator;
    private final PluginService settings;

    public SimulationController(Context context, ConnectorManager connectorManager) {
        // The simulator comes from the connector manager, so this controller drives that shared
        // instance.
        this.simulator = connectorManager.getSimulator();
        this.settings = AppUtils.getPluginService(context);
    }

    public void start() {
        this.settings.enableSimulation();
        simulator.start();
    }

    public void stop() {
        this.settings.disableSimulation();
        simulator.stop();
    }

    public void scheduleEvent(PlaceEvent event, long delay) {
        simulator.scheduleEvent(event, delay);
    }
}
