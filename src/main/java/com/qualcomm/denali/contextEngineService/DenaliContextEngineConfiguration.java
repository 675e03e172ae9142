/*
 * Loads a list of context-engine plugins from a config file, instantiates each by class name, and
 * then runs them in rounds that are paced by device alarms. The constructor registers a receiver
 * for the alarm action and opens the database. Each alarm broadcast becomes message 1 on
 * `_taskProcessor`. That runs `ProcessPlugins`, which sets the next alarm, so the loop continues
 * until `Shutdown` unregisters the receiver. Reconfiguration (messages 2 and 3) and processing go
 * through the same Handler, so they run one at a time. They share the `plugins` vector,
 * `_dbAdapter` and the per-plugin enable flags in `preferences`.
 */
package com.qualcomm.denali.contextEngineService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothManager;
import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothManagerAndroidImpl;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;
import com.qualcomm.denali.contextEngineService.dataAbstraction.PreferencePersistance;
import com.qualcomm.denali.contextEngineService.dataAbstraction.PreferencePersistanceAndroidImpl;
import com.qualcomm.denali.contextEngineService.dataAbstraction.WifiManager;
import com.qualcomm.denali.contextEngineService.dataAbstraction.WifiManagerAndroidImpl;
import com.qualcomm.denali.cxsinterface.ContextEngineSignalInterface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class DenaliContextEngineConfiguration {

	public static final Logger privateLogger = AppUtils.newTraceLogger(DenaliContextEngineConfiguration.class.getName());

	private final Context                  context;
	/**
	 * Replaced with a fresh vector on each reconfigure. An entry's `plugin` field holds its
	 * running instance, or null if the class never loaded.
	 */
	private Vector<PluginEntry>            plugins;
	private final DenaliContextEngineService  service;
	public  Handler                        _taskProcessor;
	/**
	 * May stay null; database change notifications are forwarded only once it is set.
	 */
	public  ContextEngineSignalInterface   _signalEmitter;

    public DenaliDBAdapter _dbAdapter;

	private final PreferencePersistance preferences;
    private final DenaliContextEngineAlarmReceiver alarmReceiver;

    private void requestReconfigure() {
        _taskProcessor.sendEmptyMessage(2);
    }

    public class DenaliContextEngineAlarmReceiver extends BroadcastReceiver {

        private DenaliContextEngineConfiguration configuration;

        public DenaliContextEngineAlarmReceiver() {
            super();
            this.configuration = DenaliContextEngineConfiguration.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Posts message 1 instead of processing here, so plugin processing runs on the
            // Handler's thread rather than inside the broadcast callback.
            configuration._taskProcessor.sendEmptyMessage(1);
        }
    }

    public DenaliContextEngineConfiguration(DenaliContextEngineService service,Context context) {
        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // so that thread must have one. All queued work runs there in order.
        _taskProcessor = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1: // process plugins
                        ProcessPlugins();
                        break;
                    case 2: // reconfigure
                        Reconfigure();
                        break;
                    case 3: // reconfigure and drop database
                        ReconfigureAndDropDatabase();
                        break;
                    default:
                        break;
                }
            }
        };

		this.service		   = service;
		this.context		   = context;
		this.plugins		   = new Vector<>();

		createLocationFixFactory();
		WifiManagerAndroidImpl.createNewManager(this.context);
		BluetoothManagerAndroidImpl.createNewManager(this.context);
		this.preferences	   = new PreferencePersistanceAndroidImpl(this.context);
        this.alarmReceiver     = new DenaliContextEngineAlarmReceiver();

        // The action string is the same one `ProcessPlugins` puts into the alarm intent, which is
        // what links each alarm to this receiver.
        context.registerReceiver(alarmReceiver, new IntentFilter(this.processPluginsAction()));

        openDatabase();
	}

    private void openDatabase(){
        // Every table change is forwarded as a single `ContextEngineUpdate` signal, whatever the
        // table name.
        _dbAdapter = new DenaliDBAdapter(context, new DenaliDBNotifier() {

            @Override
            public void DatabaseChanged(String tableName) {
                if (_signalEmitter != null)
                    _signalEmitter.ContextEngineUpdate();
            }
        });
        _dbAdapter.open();
        _dbAdapter.recordComponentVersion(getClass().toString(), "1.0.0a1");
    }

	public void createLocationFixFactory() {

        try {
			// Optional implementation loaded by reflection. Any failure is swallowed, and the
			// default `LocationFactory.createNewFactory` call below runs in every case.
			Class<?> clazz  = Class.forName("com.zalsavo.gojira.denali.location.LocationFactoryFaarImpl");
			Method   method = clazz.getDeclaredMethod("createNewFactory", Context.class);
			method.invoke(null, context);
		}
		catch (Exception e) {
            // the location factory implementation may be absent
		}
		LocationFactory.createNewFactory(context);
	}

	public void Shutdown() {
        context.unregisterReceiver(alarmReceiver);
        _dbAdapter.close();

		LocationFactory.close();
		WifiManager.close();
		BluetoothManager.close();
	}

	public Boolean ReadConfigurationFile()
	{
		// The packaged asset is tried first. If it cannot be opened, the resource next to this
		// class is used.
		InputStream configFile = openConfigStream();

		if(configFile == null) {
			configFile = getClass().getResourceAsStream("denalicontextengine.cfg");
		}

		if (configFile != null)
		{
			DataInputStream dis = new DataInputStream(new BufferedInputStream(configFile));

			try
			{
				String line;

                // Each line that is non-empty and does not start with ';' is parsed as one plugin.
                // The stored preference for the plugin name overrides the file's enabled column,
                // and the file value serves only as the default. For example, a line with
                // 'disabled' is loaded only after `enablePlugins` stored true for that name.
                while ((line = dis.readLine()) != null)
                {
                    if(line.length() > 0 && !line.startsWith(";")){
                        PluginEntry plugin = new PluginEntry(line);
                        if(preferences.getBoolean(plugin.name,plugin.enabled))
                            plugins.add(plugin);
                    }
                }
			}
            catch (IOException ex) {
                // keep the entries read so far
            }
            finally {
                try {
                    dis.close();
                } catch (IOException ex){
                    // nothing to do
                }
            }
		}

        // Returns true even when neither source exists, which leaves `plugins` empty.
        return true;
	}

    private InputStream openConfigStream() {

        InputStream configFile = null;
        try{
            configFile = context.getAssets().open("properties/denalicontextengine.cfg");
        } catch(IOException ex){
            // caller falls back to the bundled resource
        }

        return configFile;
    }

    /**
	 * reconfigure plugins & start processing
	 */
	public Boolean Reconfigure()
	{
		// The previous list is kept aside so that `reconcilePlugins` can carry running instances
		// into the new entries.
		Vector<PluginEntry> tmp = plugins;
		plugins = new Vector<PluginEntry>();
		if (ReadConfigurationFile())
		{
			reconcilePlugins(tmp);
			// Carried-over instances only receive the new config; entries without an instance are
			// created and started.
			StartPlugins();
		}
		else
        {
			plugins = tmp;
        }

        return true;
	}

    /**
     * reconfigure plugins, drop the database & start processing
     */
    public boolean ReconfigureAndDropDatabase()
    {
        Vector<PluginEntry> tmp = plugins;
        plugins = new Vector<>();

        if (ReadConfigurationFile()){
            reconcilePlugins(tmp);

            // Order matters here. The adapter is closed and dropped, and the enable flags are
            // cleared, before a new adapter is opened. Then every reconciled plugin is stopped and
            // the list is rebuilt. Because the flags were cleared, the second read takes
            // enablement from the file's column alone, and all plugins get new instances bound to
            // the new adapter.
            _dbAdapter.close();
            _dbAdapter.drop();
            preferences.clear();

            openDatabase();
            StopPlugins();
            plugins = new Vector<>();
            ReadConfigurationFile();
            StartPlugins();
        }
        else {
            plugins = tmp;
        }
        return true;
    }

    private void reconcilePlugins(Vector<PluginEntry> oldPlugins){

        // Names are matched case-insensitively. Old entries with no match are stopped and
        // unregistered. If several new entries share a name, each receives the same old instance.
        for(PluginEntry oldEntry : oldPlugins)
        {
            boolean kill = true;
            for(PluginEntry newEntry : plugins)
            {
                if(newEntry.name.equalsIgnoreCase(oldEntry.name))
                {
                    // plugin still configured, preserve its running instance
                    kill = false;
                    newEntry.plugin = oldEntry.plugin;
                }
            }
            if(kill)
            {
                if(oldEntry.plugin != null)
                    oldEntry.plugin.stop();
                service.unregisterPlugin(oldEntry.name);
            }
        }

    }


    /**
	 * start processing (previously configured) plugins
	 */
	public void StartPlugins()
	{
		for(PluginEntry plugin : plugins)
		{
			try
			{
				if(plugin.plugin != null)
				{
					plugin.plugin.setConfig(plugin.config);
				}
				else
				{
                    // The name must be a loadable class with an accessible no-argument
                    // constructor. The sequence is init, setConfig, start, then register. The
                    // three caught exceptions leave `plugin` null, and such entries are retried on
                    // the next `StartPlugins`.
                    plugin.plugin = (DenaliContextEnginePlugin)(Class.forName(plugin.name).newInstance());
					plugin.plugin.init(context,_dbAdapter);
					plugin.plugin.setConfig(plugin.config);
					plugin.plugin.start();
					service.registerPlugin(plugin.name, plugin.plugin);  // register for service lookups
				}
			}
			catch (ClassNotFoundException e) {
				// skip plugins that cannot be loaded
			}
			catch (IllegalAccessException e) {
				// skip plugins that cannot be loaded
			}
			catch (InstantiationException e) {
				// skip plugins that cannot be loaded
			}
		}

		// Start the first processing round
		_taskProcessor.sendEmptyMessage(1);
	}

	/**
	 * process all mapped contextEngine plugins last scheduling the next processing round
	 * Error in a plugin doesn't stop other plugins from running
	 */
	public void ProcessPlugins()
	{
		// -1 means no plugin has asked for a run time yet.
		long nextRunTime = -1;

		for(PluginEntry plugin : plugins)
		{
			long runTime;

			try {
				// Entries whose class failed to load throw here because `plugin` is null; the
				// catch skips them.
				runTime = plugin.plugin.process();
				// Keeps the earliest non-negative requested time in ms epoch. For example, returns
				// of -1, 5000 and 3000 yield 3000.
				if(runTime >= 0) nextRunTime = (nextRunTime==-1)?(runTime):Math.min(nextRunTime,runTime);
			} catch(Exception e) {
				// continue with the remaining plugins
			}
		}

		// A value of 0 or no request both give now plus 30 minutes. A request for 10 minutes from
		// now is raised to now plus 30 minutes, while a request 2 hours ahead is kept.
		if(nextRunTime <= 0) nextRunTime = System.currentTimeMillis() + 30*60*1000;
		// make sure we don't wake up the device more than once every 30 minutes
		else nextRunTime = Math.max(nextRunTime,System.currentTimeMillis() + 30*60*1000);

		Intent intent = new Intent(processPluginsAction());
        intent.setPackage(context.getPackageName());

		// The fixed request code 0 and FLAG_UPDATE_CURRENT make each round reuse the same
		// PendingIntent. `AlarmManager.set` therefore replaces the previous alarm rather than
		// adding a second one.
		PendingIntent wakeUp = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and can wake the device. The broadcast reaches
		// `alarmReceiver`, which starts the next round.
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextRunTime, wakeUp);
	}

    private String processPluginsAction() {
        // Prefixed with the package name, and the intent is also restricted to this package.
        return context.getPackageName() + ".com.qualcomm.denali.ContextEngineService.ProcessPlugins";
    }

    public void StopPlugins()
	{
		for(PluginEntry plugin : plugins)
		{
			if(plugin.plugin != null)
				plugin.plugin.stop();
            // Unregisters by name even when no instance was ever created.
            service.unregisterPlugin(plugin.name);
		}
	}

    /**
     * The flags are persisted first; the rebuild then happens asynchronously through message 2.
     */
    public void enablePlugins(List<String> pluginIds) {
        for(String plugin : pluginIds)
            this.preferences.setBoolean(plugin, true);

        requestReconfigure();
    }

    public void disablePlugins(List<String> pluginIds) {
        for(String plugin : pluginIds)
            this.preferences.setBoolean(plugin, false);

        requestReconfigure();
    }

    public void disablePluginsAndDropDatabase(List<String> pluginIds) {
        for(String plugin : pluginIds)
            this.preferences.setBoolean(plugin, false);

        // Message 3 rebuilds the plugins and also drops the database and clears all stored flags.
        this._taskProcessor.sendEmptyMessage(3);
    }

	static final class PluginEntry
	{
		PluginEntry(String line)
		{
            // Line format is name,enabled-flag,key,value,... For example,
            // "a.B,enabled,k1,v1,k2,v2" gives two config pairs. With 5 fields, (5-2)/2 gives 1
            // pair and the trailing field is ignored.
            String[] params = line.split(",");

            int i = 0;
            this.plugin  = null;
            this.name    = new String(params[i++]);
            // Only the word "enabled", trimmed and in any case, sets true. The name itself is not
            // trimmed.
            this.enabled = "enabled".equalsIgnoreCase(new String(params[i++]).trim());
            this.config  = new String[(params.length-2)/2][2];

            for(String[]pair : this.config){
                pair[0] = new String(params[i++]);
                pair[1] = new String(params[i++]);
            }
        }

        public String              name;
        public boolean             enabled;
        public String[][]          config;
        public DenaliContextEnginePlugin plugin;
    }

}
