/*
 * Logs location fixes to the private app file vupositionlog and keeps only the fixes inside a time
 * window. After init supplies the context and location manager, start registers a listener at the
 * fix interval and schedules a recurring truncate task. Each accepted fix is appended as one
 * serialized record, and observers then receive LocationFixReceived. The truncate task rewrites
 * the log through a .tmp copy without the fixes older than the window, then sends
 * LocationFileFixPurged. Five named settings, registered in init and changed through setConfig,
 * tune the fix interval, padding, window and truncate schedule; firstLogTime and lastFixTime are
 * shared by the listener and the task.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.Context;

import com.fenrirel.util.AppUtils;
import com.qualcomm.denali.contextEngineService.dataAbstraction.Location;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationManager;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class PositionLogger extends Observable implements DenaliContextEnginePlugin {
	public final static com.ralrelix.logging.Logger privateLogger = AppUtils.newTraceLogger(PositionLogger.class.getName());

    public static final String msg_LocationFixReceived = "LocationFixReceived";
    public static final String msg_LocationFileFixPurged = "LocationFileFixPurged";
    
	public static final String POSITION_LOG_FILE_PATH = "vupositionlog";
	private Context context;

	private boolean running = false;
	private LocationManager locationManager;
	/**
	 * Time of the oldest fix in the log, or -1 when none is known; it lets the truncate task skip
	 * the rewrite when nothing is old enough.
	 */
	private long firstLogTime = -1;
	/**
	 * Time of the last logged fix, used to throttle new fixes; stays -1 until the first one.
	 */
	private long lastFixTime = -1;
	
	private final DenaliContextEngineRecurringTask truncateTask = new DenaliContextEngineRecurringTask() {
		@Override
        public final boolean Run() {
			// Cutoff for kept fixes: with the 30-day default and the current time T, fixes older
			// than T minus 30 days are dropped.
			long startTime = System.currentTimeMillis() - fileWindowSetting.getValue();
			if (firstLogTime > 0 && firstLogTime < startTime) {
				// We have stuff to dump
				try {
					// The .tmp file is opened in private mode, so it starts empty; the surviving
					// records are written there before they replace the log.
					FileOutputStream outputStream = (FileOutputStream)openFile(context, POSITION_LOG_FILE_PATH+".tmp", false, false);
					DataOutputStream dataStream = new DataOutputStream(new BufferedOutputStream(outputStream));
					PositionLogReader.PositionLocationFromFile locations = PositionLogReader.getLocations(context);
					// Reset before copying so that it ends as the time of the first kept fix, or
					// -1 if every fix was dropped.
					firstLogTime = -1;
					
					while (locations.hasNext()) {
						PositionLocation next = locations.next();
						if (next.location().getTime() < startTime) continue;
						
						if (firstLogTime == -1) {
							firstLogTime = next.location().getTime();
						}
						
						new LocationSerialHelper(next).writeData(dataStream);
					}
					
					locations.close();
					dataStream.flush();
					dataStream.close();
					
					// copyFile overwrites the log with the .tmp contents, and only then is the
					// .tmp file removed.
					copyFile(context, POSITION_LOG_FILE_PATH+".tmp", POSITION_LOG_FILE_PATH);
					context.deleteFile(POSITION_LOG_FILE_PATH+".tmp"); 
					
					setChanged();
					notifyObservers(msg_LocationFileFixPurged);
				} catch (FileNotFoundException e) {
					// the log is left untruncated
				} catch (IOException e) {
					// the log is left untruncated
				}
			}
			
			return true;
		}
	};

	interface PositionSetting {
		public long getValue();
		public void setValue(long value);
	}
	
	/** #conf
	 * Fix interval - The interval between location fixes. If configured while running, location updates are re-requested with the new interval. (milliseconds)
	 * Default: 30 minutes
	 */
	private final PositionSetting fixIntervalSetting = new PositionSetting() {
		private long value = 1000*60*30;  //30 minutes
		@Override
		public final long getValue() {return value;}
		@Override
		public final void setValue(long value){
			// A change made while running re-registers the listener so the location manager uses
			// the new interval.
			if (this.value != value) {
				this.value = value;
				if (running) {
					removeLocationUpdates();
					requestLocationUpdates();
				}
			}
		}
	};
	
	/** #conf
	 * File window - controls how long fixes are kept in the log file before truncation. (milliseconds)
	 * Default: 30 days
	 */
	private final PositionSetting fileWindowSetting = new PositionSetting() {
		private long value = 1000l*60l*60l*24l*30l; //30 days
		@Override
		public final long getValue() {return value;}
		@Override
		public final void setValue(long value) {
			if (this.value != value) {
				this.value = value;
				// Changing the window runs truncation at once; in the constructor firstLogTime is
				// still -1, so that call does no file work.
				truncateTask.Run();
			}
		}
	};
	
	
	/** #conf
	 * Fix pad window - "padding" on the fix interval in order to receive more inaccurate fixes. (milliseconds)
	 * Default: 1 minute
	 * Allowed range:  10s to (fixIntervalSetting - 0.5  * fixIntervalSetting).
	 */
	private final PositionSetting fixPadSetting = new PositionSetting() {
		private long value = 1000*60*1; //1 minutes
		@Override
		public final long getValue() {return value;}
		@Override
		public final void setValue(long value) {
			// Clamped to at least 10 s and then to at most half the fix interval. With a 30-minute
			// interval, 20 minutes becomes 15 minutes and 5 s becomes 10 s. When the interval is
			// under 20 s, the upper clamp wins.
			value = Math.max(value, 1000*10);
			if (this.value != value) {
				long fixInterval = fixIntervalSetting.getValue();
				// Upper bound: 1/2 the fix interval
				long upperBound = (long)(fixInterval*0.50);
				
				value = Math.min(value, upperBound);
				this.value = value;
			}
		}
	};
	
	
	
	
	/** #conf
	 * LogTruncateRunTimeMS - run time parameter of the LogTruncate task. (milliseconds)
	 * Default = 0
	 */
	private final PositionSetting truncateRunTimeSetting = new PositionSetting() {
		@Override
		public final long getValue() {return truncateTask._taskRunTimeParam;}
		@Override
		public final void setValue(long value) {
			// The task is restarted only while running, so the new parameter takes effect on its
			// next schedule.
			if (truncateTask._taskRunTimeParam != value)
			{
				truncateTask._taskRunTimeParam = value;
				if (running)
				{
					truncateTask.Stop();
					truncateTask.Start();
				}
			}
		}
	};
	
	
	/** #conf
	 * LogTruncateIntervalMS - Interval MS between running the LogTruncate task that discards old location fixes from the log file
	 * Default: 1 day
	 */
	private final PositionSetting truncateIntervalSetting = new PositionSetting() {
		@Override
		public final long getValue() {return truncateTask._taskRunIntervalMS;}
		@Override
		public final void setValue(long value) {
			if (truncateTask._taskRunIntervalMS != value) {
				truncateTask._taskRunIntervalMS = value;
				if (running) {
					// Reinitialize recurring task
					truncateTask.Stop();
					truncateTask.Start();
				}
			}
		}
	};
	
	
	/**
	 * Maps setConfig keys to settings. It is filled only in init, so setConfig needs init first,
	 * and a key not registered there gets null from get.
	 */
	private final Map<String, PositionSetting> settings = new HashMap<String, PositionSetting>();

	public PositionLogger() {
		// Defaults: a 30-minute fix interval and a 30-day file window.
		this(1000 * 60 * 30, 1000l * 60l * 60l * 24l * 30l);
	}
	public PositionLogger(long fixIntervalMS, long fileWindow) {
		fixIntervalSetting.setValue(fixIntervalMS);
		fileWindowSetting.setValue(fileWindow);
		// The truncate task starts with run-time parameter 0 and a one-day interval.
		truncateTask._taskRunTimeParam = 0;
		truncateTask._taskRunIntervalMS = 1000*60*60*24;
	}
	
	/**
	 * Opens an input stream when readable is set. Otherwise it opens an output stream that either
	 * appends or, in private mode, replaces the file's contents. Callers cast the result to the
	 * concrete stream type.
	 */
	private static Closeable openFile(Context context, String fileName, boolean readable, boolean append) throws FileNotFoundException {
		return readable ? context.openFileInput(fileName) :
			context.openFileOutput(fileName, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
	}

	@Override
	protected void finalize() {
		// stop returns early unless running, so this only unregisters a logger that is still
		// started.
		stop();
	}



	private void requestLocationUpdates() {
		locationManager.requestUpdates(locationListener, fixIntervalSetting.getValue());
	}
	private void removeLocationUpdates() {
		locationManager.removeUpdates(locationListener);
	}
	
	
	
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public final void onLocationChanged(Location location) {
			// A fix is skipped when it arrives less than the interval minus the pad after the last
			// logged fix. With 30 minutes and 1 minute of pad, a fix 29 minutes or more after the
			// last one is logged.
			if (lastFixTime > 0 && (lastFixTime + (fixIntervalSetting.getValue()- fixPadSetting.getValue()) > location.getTime() ) ) {
				// Not logging fix; not enough time has passed
			} else {
				// Both times are updated before the write, and observers are notified after the
				// try block, whether or not the write succeeded.
				lastFixTime = location.getTime();
				if (firstLogTime == -1) {
					firstLogTime = location.getTime();
				}
				PositionLocation pLoc = new PositionLocation(location);

				try {
					LocationSerialHelper helper = new LocationSerialHelper(pLoc);
					// Each fix opens the log in append mode and adds one record after the existing
					// ones.
					FileOutputStream stream = (FileOutputStream)openFile(context, POSITION_LOG_FILE_PATH, false, true);
					BufferedOutputStream out = new BufferedOutputStream(stream);
					DataOutputStream outStream = new DataOutputStream(out);
					helper.writeData(outStream);
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					// the fix is not written to the log
				}
				setChanged();
				notifyObservers(msg_LocationFixReceived);
			}
		}
	};

	@Override
	public void init(Context context,
			DenaliDBAdapter dBAdapter) {
		locationManager = LocationFactory.theLocationFactory().createLocationManager();
		this.context = context;
		settings.put("fixMS", fixIntervalSetting);
		settings.put("fileTimeWindow", fileWindowSetting);
		settings.put("fixPadMS", fixPadSetting);
		settings.put("LogTruncateRunTimeMS", truncateRunTimeSetting);
		settings.put("LogTruncateIntervalMS", truncateIntervalSetting);

		// Reads the first record of any existing log, so truncation knows the oldest fix without
		// waiting for a new one.
		PositionLogReader.PositionLocationFromFile locIter = PositionLogReader.getLocations(this.context);
		if (locIter.hasNext())
			firstLogTime = locIter.next().location().getTime();
		locIter.close();
	}

	@Override
	public void start() {
		// start and stop are guarded by running, and they do nothing until init has set the
		// location manager.
		if (running || locationManager == null)
			return;
		
		requestLocationUpdates();
		
		// Truncation runs once immediately and then follows the task's schedule.
		truncateTask.Run();
		truncateTask.Start();
		
		running = true;
	}
	
	@Override
	public void stop() {
		if (!running || locationManager == null)
			return;
		
		removeLocationUpdates();
		truncateTask.Stop();
		
		running = false;
	}
	
	public void purge() {
		try {
			// Opening in private mode without append leaves the log empty once the stream is
			// closed.
			FileOutputStream stream = (FileOutputStream)openFile(context, POSITION_LOG_FILE_PATH, false, false);
			stream.close();
		} catch(FileNotFoundException e) {
			// the log is left as it is
		} catch (IOException e) {
			// the log is left as it is
		}
	}

	@Override
	public void setConfig(String[][] configParams) {
		for (int i = 0, len = configParams.length; i<len; i++) {
			String key = configParams[i][0].trim();
			// Values are parsed as long, so a window of 30 days (2,592,000,000 ms) or more can be set.
			long value = Long.valueOf(configParams[i][1].trim());

			// Each value is parsed as a long and given to that setting's setValue, which may clamp
			// it, truncate or restart work.
			settings.get(key).setValue(value);
		}
	}

	@Override
	public long process() {
		// Delegates to the truncate task's own processing and returns its result.
		return truncateTask.ProcessTask();
	}
	
	
    public static void copyFile(final Context ctx, final String fileSource, final String fileDest) throws IOException {
    	FileInputStream fis = (FileInputStream)openFile(ctx, fileSource, true, false);
    	FileChannel source = fis.getChannel();
    	FileOutputStream fos = (FileOutputStream)openFile(ctx, fileDest, false, false);
    	FileChannel dest = fos.getChannel();
    	try {
    		// Transfers the whole source, from position 0, into the destination, which openFile
    		// has just emptied.
    		source.transferTo(0, source.size(), dest);
    	} catch (final IOException e) {
    		throw e;
    	} finally {
    		// Both channels are closed whether or not the transfer throws.
    		if (source != null)
    			source.close();
    		if (dest != null)
    			dest.close();
    	}
    }

}
