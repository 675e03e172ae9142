package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;

import com.fenrirel.util.AppUtils;

/**
 * Sample plugin running two recurring tasks configured by key/value pairs. Both Run bodies only
 * return true.
 */
public class ExamplePluginImpl implements DenaliContextEnginePlugin {
    public final static com.ralrelix.logging.Logger privateLogger = AppUtils.newTraceLogger(ExamplePluginImpl.class.getName());
    /**
     * getClass().toString() gives "class " plus the full name. That string is the component name
     * recorded in the database.
     */
    private final String tag = this.getClass().toString();
    private DenaliDBAdapter dbAdapter;
    private DataLoggerTask dataLoggerTask;
    private ComputeTask computeTask;
    private final ContentValues config = new ContentValues();

    /**
     * Sets the configuration defaults, records this plugin's version in the
     * database and creates the tasks.
     * @param adapter DenaliDBAdapater
     */
    @Override
    public void init(Context context, DenaliDBAdapter adapter) {
        //Add key/value defaults for the configuration properties.
        config.put("computeIntervalMS", 86400000); //default 1 day
        config.put("computeRunTime", 0); //default immediate
        // 120000 ms = 2 * 60 * 1000.
        config.put("computeRetryIntervalMS", 120000); //default 2 minutes

        // 1800000 ms = 30 * 60 * 1000.
        config.put("dataLoggerIntervalMS", 1800000); //default 30 minutes
        config.put("dataLoggerRunTime", 0); //default immediate
        config.put("dataLoggereRetryIntervalMS", 120000); //default 2 minutes

        dbAdapter = adapter;
        dbAdapter.recordComponentVersion(tag, "1.0.0a1");

        //Also instantiate the tasks.
        dataLoggerTask = new DataLoggerTask();
        computeTask = new ComputeTask();
    }

    /**
     * Starts the data logger and compute tasks with the current configuration.
     */
    @Override
    public void start() {
        // setConfig stores values as trimmed strings, and ContentValues.getAsInteger parses them
        // back.
        dataLoggerTask._taskRunIntervalMS = config.getAsInteger("dataLoggerIntervalMS");
        dataLoggerTask._taskRunTimeParam =  config.getAsInteger("dataLoggerRunTime");
        // The key is spelled "dataLoggereRetryIntervalMS" in both places. setConfig must use that
        // exact key to change it.
        dataLoggerTask._taskRetryDelayMS = config.getAsInteger("dataLoggereRetryIntervalMS");
        dataLoggerTask.Start();

        computeTask._taskRunIntervalMS = config.getAsInteger("computeIntervalMS");
        computeTask._taskRunTimeParam = config.getAsInteger("computeRunTime");
        computeTask._taskRetryDelayMS = config.getAsInteger("computeRetryIntervalMS");
        computeTask.Start();
    }

    /**
     * Stops both tasks.
     */
    @Override
    public void stop() {
        dataLoggerTask.Stop();
        computeTask.Stop();
    }

    /**
     * The config is a 2 dimensional string array representing key/value pairs,
     * where the first index is the key and the second index is the value.
     *
     * @param settings Array of key/value pairs.
     */
    @Override
    public void setConfig(String[][] settings) {
        for(String[] setting : settings) {
            // Each row needs at least two entries, key then value. A later duplicate key
            // overwrites the earlier one.
            config.put(setting[0].trim(), setting[1].trim());
        }
        //if either task is running, stop and restart both with the new values
        if(dataLoggerTask.isRunning() || computeTask.isRunning()) {
            computeTask.Stop();
            dataLoggerTask.Stop();

            start();
        }
    }

    /**
     * Processes both tasks and returns the smaller of their results.
     */
    @Override
    public long process() {
        long dataLoggerPass = dataLoggerTask.ProcessTask();
        long computePass = computeTask.ProcessTask();
        return Math.min(dataLoggerPass, computePass);
    }

    final class DataLoggerTask extends DenaliContextEngineRecurringTask
    {
        @Override
        public final boolean Run() {
            //data logger code goes here
            return true;
        }
    }

    final class ComputeTask extends DenaliContextEngineRecurringTask {
        @Override
        public final boolean Run() {
            //computation code goes here
            return true;
        }
    }
}
