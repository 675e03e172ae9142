package com.fenrirel.util.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Capture all logging from the logging system, log it to a dated file, and allow "listeners" to be notified 
 * recent log history changed.
 * The logs directory on external storage is named after the app's package, or "gimbal-logs" without an app context.
 *
 */
public class LogCapture {

	private static final String LOG_TAG = "Log Capture";
	
	private static final int HOURS_IN_SINGLE_LOG_FILE = 6;
	private static final int DAYS_OF_LOGS_TO_KEEP = 4;

	static OutputStream out;
	static byte[] eol;
	static long lastFileCreation;
	static Flusher flusher;
	static Object lock = new Object();
	static Context appContext;
	static boolean saveForUI;
	
	static long nextId = 0;

	/**
	 * Call this to capture logs for a UI by calling saveEntry()
	 */
	public static void saveForUI(boolean enabled) {
		saveForUI = enabled;
	}
	
	/**
	 * Call this with the app's main context.
	 * This is used to determine a sensible place to put log files.
	 */
	public static void setAppContext(Context context) {
		appContext = context;
	}
	
	/**
	 * Call this to turn logging to file on or off.
	 * When logging is off, no file I/O will occur at all.
	 */
	public static synchronized void saveToFile(boolean enabled) {
		try {
			// Closing first means a repeated call never leaves an earlier stream open. eol has to
			// be set before open because every saved line writes it.
			close();
			if (enabled) {
				eol = System.getProperty("line.separator").getBytes("UTF8");
				open();
			} else {
				if (flusher != null) {
					flusher.stop();
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Log saving setup failed", e);
		}
	}
	
	/**
	 * Call this to trigger a roll of the log file, starting a new one.
	 */
	public static void rollFile() {
		synchronized (lock) {
			if (out != null) {
				reopen();
			}
		}
	}
	
	/**
	 * Capture a log entry without an exception.
	 */
	public static void capture(String level, String logger, String msg) {
		// skip ERROR messages from denali loggers
		if (!level.equals("ERROR") || !logger.contains("denali")) {
			capture(level, logger, msg, null);
		}
	}
	
	/**
	 * Capture a log entry.
	 */
	public static synchronized void capture(String level, String logger, String msg, Throwable t) {
		// With neither a file nor UI capture, no entry is built and no id is consumed.
		if (out == null && !saveForUI) {
			return;
		}
		// capture to a log entry object as a generic log starting point
		LogEntry entry = new LogEntry();
		entry.setTime(System.currentTimeMillis());
		entry.setLevel(level);
		entry.setLogger(logger);
		entry.setThread(Thread.currentThread().getName());
		entry.setMsg(limit(msg));
		if (t != null) {
			entry.setException(t.getClass().getName());
			entry.setError(t.getMessage());
			stack(entry, t);
		}
		// save the capture entry to a file
		if (out != null) {
			// Rotate before writing so this entry lands in the new file.
			rotateLogFile();
			try {
				logLine(entry);
				// always flush on errors
				if (t != null) {
					flush();
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Log write failed - re-opening", e);
				// try reopening the file
				reopen();
			}
		}
		// save the capture entry for UI
		saveEntry(entry);
	}
	
	protected static void stack(LogEntry le, Throwable t) {
		try {
			List<String> list = new ArrayList<String>();
			boolean first = true;
			while (t != null) {
				String msg = t.getMessage();
				String desc = t.getClass().getName() + (t == null ? "" : ": " + msg);
				if (first) {
					list.add(desc);
				} else {
					list.add("Caused by: " + desc);
				}
				first = false;
				StackTraceElement stack[] = t.getStackTrace();
				if (stack != null) {
					for (StackTraceElement se : stack) {
						String line = "    at " + se.getClassName() + "." + se.getMethodName() + "(" + se.getFileName() + ":"
								+ se.getLineNumber() + ")";
						list.add(line);
					}
				}
				t = t.getCause();
			}
			// Lines run from the outermost throwable down through each "Caused by:" cause, each
			// followed by its frames. If building them fails, the entry keeps no stack.
			le.setStack(list.toArray(new String[0]));
		} catch (Exception e) {
			Log.w(LOG_TAG, "Unable to capture stack");
		}
	}

	private static void logLine(LogEntry entry) throws IOException {
		if (entry.getLogger() != null && entry.getLogger().contains("denali")
				&& entry.getStack() == null) {
			// skip denali entries without a stack trace
			return;
		}
		// remove a bracketed prefix at the beginning
		String msg = entry.getMsg();
		if (msg != null && msg.startsWith("[")) {
			int pos = msg.indexOf("] ");
			// Only a prefix whose "] " sits within the first 30 characters is removed. So "[main]
			// started" becomes "started", and longer bracketed text stays.
			if (pos > 0 && pos < 30) {
				msg = msg.substring(pos + 2);
			}
		}
		String line =
				String.format("%s:  %5s %-35s [%-20s]   %s",
						new Date(entry.getTime()).toString(),
						entry.getLevel(),
						shortName(entry.getLogger()),
						entry.getThread(), 
						limit(msg));
		saveLine(line);
		if (entry.getStack() != null) {
			for (String stackLine : entry.getStack()) {
				saveLine(stackLine);
			}
		}
	}

	protected static String shortName(String name) {
		if (name != null) {
			int pos = name.lastIndexOf(".");
			if (pos >= 0) {
				// Walks back to earlier dots until the kept suffix has at least 19 characters, or
				// keeps the whole name. Example: "com.fenrirel.util.log.LogCapture" becomes
				// "util.log.LogCapture". A null name, or one without dots, comes back unchanged.
				while (name.length() - pos < 20) {
					pos = name.lastIndexOf(".", pos - 1);
					if (pos < 0) {
						break;
					}
				}
				if (pos >= 0) {
					name = name.substring(pos + 1);
				}
			}
		}
		return name;
	}

	protected static void saveLine(String line) throws IOException {
		if (out == null || line == null) {
			return;
		}
		synchronized (lock) {
			try {
				byte[] b = line.getBytes("UTF8");
				out.write(b);
				out.write(eol);
				out.flush();
			} catch (UnsupportedEncodingException e) {
				// unlikely
			}
		}
	}

	protected static String limit(String msg) {
		if (msg != null && msg.length() >= 2000) {
			// Messages of 2000 characters or more keep their first 2000 and gain " ....", so an
			// exactly 2000-character message is marked too.
			return msg.substring(0, 2000) + " ....";
		}
		return msg;
	}

	private static void open() {
		File dir = getLogDir();
		if (dir != null) {
			cleanupLogDir(dir);
			File logFile = getLogFile(dir);
			Log.i(LOG_TAG, "Saving logs to: " + logFile.getAbsolutePath());
			synchronized (lock) {
				try {
					out = new BufferedOutputStream(new FileOutputStream(logFile));
					lastFileCreation = System.currentTimeMillis();
					// Wakes a Flusher that waits without timeout while no file is open.
					lock.notifyAll();
					Log.i(LOG_TAG, "Writing logs to file: " + logFile.getAbsolutePath());
				} catch (IOException e) {
					Log.e(LOG_TAG, "Failed to setup log file: " + logFile.getAbsolutePath(), e);
				}
			}
		} else {
			Log.w(LOG_TAG, "Unable to get log file directory");
		}
	}

	private static void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "failed to close log file", e);
			} finally {
				out = null;
			}
		}
	}

	private static void reopen() {
		close();
		open();
	}

	protected static void rotateLogFile() {
		// periodically reset the log file
		long now = System.currentTimeMillis();
		// Rotation is checked only when an entry is captured. 6 hours is 21,600,000 ms, so the new
		// file starts with the first entry after that age.
		if (lastFileCreation < now - 1000 * 60 * 60 * HOURS_IN_SINGLE_LOG_FILE) {
			reopen();
		}
	}

	protected static void flush() {
		synchronized (lock) {
			OutputStream fh = out;
			if (fh != null) {
				try {
					fh.flush();
				} catch (IOException e) {
					Log.e(LOG_TAG, "failed to flush log file", e);
				}
			}
		}
	}

	protected static void cleanupLogDir(File dir) {
		if (dir == null) {
			Log.w(LOG_TAG, "No directory found to cleanup");
			return;
		}
		try {
			File[] files = dir.listFiles();
			for (File file : files) {
				if (!file.isHidden() && !file.isDirectory() && file.getName().startsWith(baseLogFileName())) {
					// The window is int arithmetic: 4 days is 345,600,000 ms, and a
					// DAYS_OF_LOGS_TO_KEEP of 25 or more overflows int. Only visible,
					// non-directory files named "log..." that are older than the window are
					// deleted.
					if (file.lastModified() < System.currentTimeMillis() - 1000 * 60 * 60 * 24 * DAYS_OF_LOGS_TO_KEEP) {
						file.delete();
						Log.i(LOG_TAG, "Removed old log file: " + file.getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to cleanup log dir", e);
		}
	}

	protected static File getLogFile(File dir) {
		// The suffix is minutes since the epoch. Two opens in the same minute reuse one name, and
		// the stream, opened without append, starts that file over.
		File file = new File(dir, baseLogFileName() + "-" + System.currentTimeMillis() / 1000L / 60L);
		Log.i(LOG_TAG, "Capturing logs to: " + file.getAbsolutePath() + "...");
		return file;
	}

	protected static File getLogDir() {
		String state = Environment.getExternalStorageState();
		Log.i(LOG_TAG, "MediaState: " + state);
		File dataDir = Environment.getExternalStorageDirectory();
		if (dataDir == null) {
			Log.w(LOG_TAG, "No storage card to log to");
			return null;
		}
		File dir = new File(dataDir, logDirName());
		// create dir if necessary
		dir.mkdirs();
		if (!dir.exists()) {
			Log.w(LOG_TAG, "Can't create logging directory: " + dir.getAbsolutePath());
			return null;
		}
		// The suffix is the current millisecond, 0 to 999.
		File testFile = new File(dir, "test-" + System.currentTimeMillis() % 1000L);
		try {
			// test write
			if (!testFile.exists() && !testFile.canWrite()) {
				testFile.createNewFile();
				if (!testFile.canWrite()) {
					Log.w(LOG_TAG, "Can't write logs to file: " + testFile);
				}
				testFile.delete();
			}
		} catch (IOException e) {
			Log.w(LOG_TAG, "Can't write logs to: " + dir.getAbsolutePath());
			return null;
		}
		// An unwritable directory is still returned, with only a warning.
		if (!dir.canWrite()) {
			Log.w(LOG_TAG, "Can't write logs to: " + dir.getAbsolutePath());
		}
		return dir;
	}

	protected static String logDirName() {
		if (appContext == null) {
			return "gimbal-logs";
		}
		return appContext.getPackageName();
	}

	protected static String baseLogFileName() {
		return "log";
	}

	/**
	 * The total number of log lines to be kept in memory
	 */
	private static final int MAX_LOG_HISTORY = 300;

	/**
	 * Total log lines distributor to multiple UI observers
	 */
	static List<LogCapture.LogEntry> recent = new ArrayList<LogCapture.LogEntry>();

	/**
	 * Log observing listeners
	 */
	static List<LogListener> listeners = new ArrayList<LogListener>();

	/**
	 * Something listening for incoming entries.
	 *
	 */
	public static interface LogListener {
		// null entry is at start to retrieve history, otherwise log entry is new event.
		public void log(LogEntry entry, List<LogEntry> history);
	}

	static void saveEntry(LogEntry entry) {
		recent.add(entry);
		// History is capped at 300 entries, dropping the oldest first.
		while (recent.size() > MAX_LOG_HISTORY) {
			recent.remove(0);
		}
		notifyListeners(entry);
	}

	public static void notifyListeners(LogEntry logged) {
		if (listeners.size() > 0) {
			// All listeners share one snapshot taken after this entry was added. A throwing
			// listener does not stop the rest.
			List<LogEntry> copy = new ArrayList<LogEntry>(recent);
			for (LogListener l : listeners) {
				try {
					l.log(logged, copy);
				} catch (Exception e) {
					Log.w(LOG_TAG, "Listener failed", e);
				}
			}
		}
	}

	public static synchronized void addListener(LogListener l) {
		listeners.add(l);
		// A new listener gets a null entry and the full history right away, on the caller's
		// thread.
		l.log(null, new ArrayList<LogEntry>(recent));
	}

	public static synchronized void removeListener(LogListener l) {
		listeners.remove(l);
	}

	protected static class Flusher implements Runnable {

		Thread t;

		@Override
		public void run() {
			try {
				synchronized (lock) {
					while (true) {
						if (out != null) {
							flush();
							// Flushes once a minute while a file is open. wait releases lock so
							// writers can proceed, and an interrupt ends the loop and the thread.
							lock.wait(60000L);
						} else {
							lock.wait();
						}
					}
				}
			} catch (InterruptedException e) {
			}
		}

		public void start() {
			t = new Thread(flusher);
			// Daemon, so the flusher never keeps the process alive.
			t.setDaemon(true);
			t.start();
		}

		public void stop() {
			if (t != null) {
				t.interrupt();
			}
		}
	}

	public static class LogEntry {
		public long id;

		public LogEntry() {
			// Ids start at 0 and rise in creation order. LogViewAdapter uses them as item ids.
			this.id = nextId++;
		}

		String level;
		long time;
		String logger;
		String thread;
		String msg;
		String exception;
		String error;
		String[] stack;

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public String getLogger() {
			return logger;
		}

		public void setLogger(String logger) {
			this.logger = logger;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getThread() {
			return thread;
		}

		public void setThread(String thread) {
			this.thread = thread;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getException() {
			return exception;
		}

		public void setException(String exception) {
			this.exception = exception;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public String[] getStack() {
			return stack;
		}

		public void setStack(String[] stack) {
			this.stack = stack;
		}

	}
}
