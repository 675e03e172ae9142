/*
 * Runs one background loop that refreshes location sensors and sends events through an
 * EventDispatcher, sleeping between passes for an interval taken from the policy. start and stop
 * coordinate the worker thread through this object's monitor. requestRefresh, requestFastUpdate
 * and addEvent set flags and notify, so a sleeping loop wakes early. Each pass does either a fast
 * dispatch or a normal pass, which drains the queued events or else refreshes and flushes, all
 * inside a sensor session; it then sets an alarm and waits.
 */
package com.zalsavo.faar.service.location;

import android.app.Activity;
import android.content.Context;

import com.ralrelix.android.util.Clock;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.AlarmScheduler;
import com.zalsavo.faar.service.SensorSession;
import com.zalsavo.faar.service.listener.GeofenceStateListener;
import com.zalsavo.faar.service.sensor.ListenerRegistry;
import com.zalsavo.faar.service.location.policy.IntervalPolicy;
import com.zalsavo.faar.service.location.sensors.SensorListener;
import com.zalsavo.faar.service.location.sensors.LocationSensors;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LocationMonitorLoop implements GeofenceStateListener, LocationTickListener, SensorListener
{
	private static final TraceLogger log = AppUtils.newTraceLogger(LocationMonitorLoop.class.getName());

	private final EventDispatcher dispatcher;
	private final LocationSensors sensors;
	private final Random random;
	private final ListenerRegistry registry;
	private final IntervalPolicy intervalPolicy;
	private final LocationMode mode;
	private final AlarmScheduler scheduler;
	private final Clock clock;
	private final SensorSession sensorSession;
	private final String name;

	private long sleepMillis;
	/**
	 * The base sleep in milliseconds. Each pass resets it from the policy, or to 100 in fast mode;
	 * limitInterval, scaleInterval and setInterval change it in between.
	 */
	private long interval;
	private Thread thread;
	/**
	 * Guarded by its own monitor, not this object's. addEvent appends, and the loop removes from
	 * the front one event at a time.
	 */
	private List<LocationEvent> pendingEvents = new ArrayList<LocationEvent>();
	private boolean refreshPending = false;
	private boolean fastMode = false;
	private boolean stopped = true;

	/**
	 * Numbers the monitor threads of this process so that each gets a distinct name.
	 */
	private static int instanceCount;

	public LocationMonitorLoop(EventDispatcher dispatcher, LocationSensors sensors, ListenerRegistry registry, Context context,
							AlarmScheduler scheduler, Clock clock, IntervalPolicy policy)
	{
		this.registry = registry;
		this.intervalPolicy = policy;
		this.interval = policy.getInterval();
		this.mode = LocationMode.LOCATION;
		this.name = "LocationMonitor-" + ++instanceCount; //$NON-NLS-1$
		this.scheduler = scheduler;
		this.sensorSession = new SensorSession(context, name);
		this.dispatcher = dispatcher;
		this.sensors = sensors;
		this.clock = clock;
		sensors.register(this);
		random = new Random(System.currentTimeMillis());
	}

	public final void suspend()
	{
		stop();
	}

	public final synchronized void start()
	{
		if (stopped)
		{
			try
			{
				// A start right after stop waits here until the old thread's finally clears the
				// field and notifies, and only then creates the new thread.
				while (thread != null)
				{
					wait();
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}

			stopped = false;
			thread = new Thread(this, name);
			thread.start();
		}
	}

	/**
	 * Only sets the flag and wakes the loop. The thread exits at its next check, after finishing
	 * any pass already in progress.
	 */
	public final synchronized void stop()
	{
		if (!stopped)
		{
			stopped = true;
			notifyAll();
		}
	}

	@Override
	public void run()
	{
		try
		{
			registry.addListener(this);

			while (!stopped)
			{
				// Both flags are taken at the start of each pass. A refresh or fast update requested
				// during the pass makes the loop skip its sleep and run again at once.
				final boolean fast;
				synchronized (this)
				{
					refreshPending = false;
					fast = fastMode;
					fastMode = false;
				}

				if (fast)
				{
					interval = 100;
				}
				else
				{
					interval = intervalPolicy.getInterval();
				}

				if (fast)
				{
					sensorSession.begin();
					try
					{
						dispatcher.dispatchFast();
					}
					finally
					{
						sensorSession.end();
					}
				}
				else
				{
					sensorSession.begin();
					refreshSensors();

					try
					{
						if (pendingEvents.size() > 0)
						{
							while (true)
							{
								LocationEvent event;

								synchronized (pendingEvents)
								{
									if (pendingEvents.size() == 0)
									{
										break;
									}
									event = pendingEvents.remove(0);
								}

								dispatcher.dispatch(event);
							}
						}
						else
						{
							refreshSensors();
							dispatcher.flush();
						}
					}
					finally
					{
						// The next wakeup is set 5 s ahead, and the session ended, even if dispatch
						// throws.
						scheduleNextUpdate();
						sensorSession.end();
					}
				}

				long sleep = interval;

				if (!fast)
				{
					// delta 0 to 6 gives jitter from -15000 to +15000 ms in 5000 ms steps. For
					// example delta 2 gives 10000 - 15000 = -5000, so a 60000 ms interval sleeps
					// 55000 ms, and no sleep goes below 1500.
					int delta = random.nextInt(7);
					long jitter = ((30 * 1000 * delta) / 6) - (15 * 1000);

					sleep = Math.max(1500, sleep + jitter);
				}

				sleepMillis = sleep;

				if (canSleep())
				{
					// The alarm is set for the same delay, and the wait below allows 2000 ms more:
					// a 55000 ms sleep waits up to 57000 ms.
					scheduler.schedule(sleep, mode);

					try
					{
						synchronized (this)
						{
							// Rechecked under the lock: a stop, refresh or fast update issued just
							// before would already have sent its notify, and the loop would then
							// sleep a full interval.
							if (!stopped && canSleep())
							{
								wait(sleep + 2000);
							}
						}
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
		}
		finally
		{
			synchronized (this)
			{
				// Runs however the loop ends, an exception included: it clears the thread and
				// wakes any start call waiting for it.
				stopped = true;
				thread = null;
				notifyAll();
			}
		}
	}

	@Override
	public final void requestRefresh()
	{
		synchronized (this)
		{
			refreshPending = true;
			notifyAll();
		}
	}

	private boolean canSleep()
	{
		return !refreshPending && !fastMode;
	}

	public final void requestFastUpdate()
	{
		synchronized (this)
		{
			fastMode = true;
			notifyAll();
		}
	}

	@Override
	public final void onConfigChanged()
	{
		synchronized (this)
		{
			notifyAll();
		}
	}

	@Override
	public final void limitInterval(long millis)
	{
		// Only ever raises the interval, capped at the policy maximum. With a maximum of 300000
		// and an interval of 60000, 500000 gives 300000 and 30000 leaves 60000. A change made
		// during a pass affects that pass's sleep.
		millis = Math.min(millis, intervalPolicy.getMaxInterval());
		if (interval < millis)
		{
			interval = millis;
		}
	}

	@Override
	public final void scaleInterval(double factor)
	{
		// A factor of 2 on 60000 asks for 120000 under the same cap, and factors below 1 change
		// nothing.
		limitInterval((long) (interval * factor));
	}

	private void refreshSensors()
	{
		sensors.refresh();
	}

	private void scheduleNextUpdate()
	{
		long scheduleFor = clock.currentTimeMillis() + 5000;
		sensors.scheduleWakeup(scheduleFor);
	}

	@Override
	public final void setInterval(long millis)
	{
		this.interval = millis;
	}

	@Override
	public final void addEvent(LocationEvent event)
	{
		synchronized (pendingEvents)
		{
			pendingEvents.add(event);
		}
		// The event is queued before the refresh wakes the loop, so the pass that wakes picks it
		// up.
		requestRefresh();
	}

	@Override
	public final void onActivityChanged(Activity activity)
	{
		if (activity != null)
		{
			requestFastUpdate();
		}
	}
}
