/*
 * Daily job that reads the battery state and logs it to the user context backend. The client event
 * carries level and charging attributes.
 */
package com.zalsavo.faar.core.power;

import com.dorrizo.usercontext.connector.UserContextBackend;
import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.battery.BatteryState;
import com.ralrelix.android.scheduling.BaseBackoffTask;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.protocol.analytics.AttributeType;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.protocol.analytics.EventType;

/**
 * Once a day, logs the battery level and charging state as a client event.
 */
public class PowerJob extends BaseBackoffTask {
    private final BatteryMonitor batteryMonitor;
    private final UserContextBackend backend;

    public PowerJob(ProximityStore store, Clock clock, BatteryMonitor batteryMonitor, UserContextBackend backend) {
        super(store, clock);
        this.batteryMonitor = batteryMonitor;
        this.backend = backend;
    }

    @Override
    public final void execute() {
        BatteryState state = batteryMonitor.getState();
        // With no battery state the run ends without an event and returns normally.
        if (state == null) {
            return;
        }
        ClientEvent event = new ClientEvent();
        // The event type and attribute keys are enum constant names. The values are strings, so a
        // level of 80 while charging gives the attributes "80" and "true".
        event.setType(EventType.POWER.BATTERY_STATE.name());
        event.getAttributes().put(AttributeType.POWER.LEVEL.name(), String.valueOf(state.getLevel()));
        event.getAttributes().put(AttributeType.POWER.CHARGING.name(), String.valueOf(state.isCharging()));
        // The event is handed to the backend as built; nothing here waits for or checks a result.
        backend.logClientEvent(event);
    }

    @Override
    public final String jobName() {
        return "PowerJob";
    }
}
