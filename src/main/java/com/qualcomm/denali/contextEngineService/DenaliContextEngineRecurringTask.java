package com.qualcomm.denali.contextEngineService;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;

import java.util.Date;

/**
 * Recurring task functionality is a straight forward run task functionality without the need for timer
 * in the base class.
 * 
 *
 */
public class DenaliContextEngineRecurringTask {

	/**
	 * Each call to ProcessTask runs the task if it is due and returns the next due time, which
	 * feeds ProcessPlugins.
	 */
	public static final Logger privateLogger = AppUtils.newTraceLogger(DenaliContextEngineRecurringTask.class.getName());

	/**
	 * TaskTime offset
	 * offset from local midnight in ms when the task will run (-1 for start up)
	 */
	public long _taskRunTimeParam = 0; // 0 - midnight
	/**
	 * task interval
	 */
	public long _taskRunIntervalMS = 86400000;	// one day
	/**
	 * task retry delay (in ms)
	 */
	public long _taskRetryDelayMS = 7200000;	// two hours
	
	private long nextRunTime = -1;

	public DenaliContextEngineRecurringTask()
	{
		super();
	}

	/**
	 * Calculates the first run time from the task parameters
	 */
	public void Start()
	{

		if(isRunning())
		{
			return;
		}
		
		// -1 means run on the first ProcessTask call, since time 0 is always in the past.
		if(-1 == _taskRunTimeParam) nextRunTime = 0;
		else
		{
			long startTime = System.currentTimeMillis();

			Date d = new Date(startTime);
			d.setHours(0);
			d.setMinutes(0);
			d.setSeconds(0);
			// Example: a 3600000 ms offset (01:00) at 14:00 gives 01:00 today, and one 86400000 ms
			// step moves it to 01:00 tomorrow. _taskRunIntervalMS must be positive for the loop
			// below to end.
			nextRunTime = d.getTime() + _taskRunTimeParam;

			while(nextRunTime < startTime) nextRunTime += _taskRunIntervalMS;
		}
	}

	
	/**
	 * Process the task if it is due
	 * Returns the next scheduled run time (ms unix time)
	 */
	public long ProcessTask()
	{
		if(System.currentTimeMillis() > nextRunTime)
		{
			// The next run is counted from the moment the run finishes, not from the planned time,
			// so the schedule drifts by the run time.
			if(Run())
			{
				// reschedule
				nextRunTime = System.currentTimeMillis() + _taskRunIntervalMS;
			}
			else
			{
				// schedule retry
				nextRunTime = System.currentTimeMillis() + _taskRetryDelayMS;
			}
		}

		return nextRunTime;
	}

	public void Stop()
	{
		if(!isRunning())
		{
            return;
		}

		nextRunTime = -1;
	}

	/** return true if nextRunTime >= 0 **/
	public boolean isRunning()
	{
		return nextRunTime >= 0;
	}

	/**
	 * This runs a task, override this in a subclass
	 * Return true if the task was successful
	 */
	public boolean Run()
	{
        // The default run always succeeds.
        return true;
	}
}
