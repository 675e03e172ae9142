/*
 * Sets up the engine's configuration and lets other callers wait until it exists. Start builds a
 * DenaliContextEngineConfiguration under this object's lock, starts its plugins only if the
 * configuration file reads, then wakes any waiters. The plugin and emitter methods first block in
 * waitForConfiguration until Start has assigned the configuration, then hand the call to it. Stop
 * ends the plugins and shuts the configuration down.
 */
package com.qualcomm.denali.contextEngineService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenrirel.util.AppUtils;
import com.qualcomm.denali.cxsinterface.ContextEngineSignalInterface;

import java.util.List;

public class DenaliContextEngineTask {
    public final static com.ralrelix.logging.Logger privateLogger = AppUtils.newTraceLogger(DenaliContextEngineTask.class.getName());
    private Context context;
    private DenaliContextEngineConfiguration configuration;

    public void Start(DenaliContextEngineService service, Context context) {
        this.context = context;
        if (DeviceReady()) {
            // The assignment and notifyAll share the lock that waitForConfiguration waits on, so a
            // waiter cannot check for null and then miss the wake-up.
            synchronized(this) {
                configuration = new DenaliContextEngineConfiguration(service, this.context);
                // The configuration is assigned even when reading the file fails, so waiting
                // callers still resume; only the plugin start is skipped.
                if(configuration.ReadConfigurationFile()) {
                    configuration.StartPlugins();
                }
                notifyAll();
            }
        }
    }

    public void Stop() {
        // Null when Start has not run or DeviceReady returned false, and then there is nothing to
        // stop.
        if (configuration != null) {
            configuration.StopPlugins();
            configuration.Shutdown();
        }
    }

    public void OnLowMemory() {
    }

    public boolean DeviceReady() {
        //probably want to check to see if external storage is available here...
        return true;
    }

    public void StartHeartbeat() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
        // calling this again replaces the alarm rather than adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //fifteen minutes = 900000 milliseconds
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + 900000), 900000, sender);
    }

    public void enablePlugins(List<String> pluginIds)
    {
        waitForConfiguration();

        configuration.enablePlugins(pluginIds);
    }

    public void disablePlugins(List<String> pluginIds)
    {
        waitForConfiguration();

        configuration.disablePlugins(pluginIds);
    }

    public void disablePluginsAndDropDatabase(List<String> pluginIds)
    {
        waitForConfiguration();

        configuration.disablePluginsAndDropDatabase(pluginIds);
    }

    public void setSignalEmitter(ContextEngineSignalInterface emitter)
    {
        waitForConfiguration();

        // The emitter is stored straight into the configuration's field once it exists.
        configuration._signalEmitter = emitter;
    }

    private void waitForConfiguration()
    {
        try {
            synchronized(this) {
                // The loop re-checks after each wake-up to cover spurious wake-ups; on interrupt
                // the method returns early with the interrupt flag set again.
                while(configuration == null) {
                    wait();
                }
            }
        } catch (InterruptedException e) {
            //Restore the interrupted status
            Thread.currentThread().interrupt();
        }
    }
}
