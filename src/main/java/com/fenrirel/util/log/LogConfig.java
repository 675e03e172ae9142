package com.fenrirel.util.log;

import android.content.Context;

import com.ralrelix.logging.GimbalLogConfig;
import com.ralrelix.logging.GimbalLogLevel;

/**
 * Turns Gimbal file logging on or off and sets the Gimbal log level.
 */
public class LogConfig {

	/**
	 * Call as early as possible in the app, and call with the correct context.
	 */
	public static void config(Context appContext, boolean forFile) {
		if (forFile) {
			// File logging is handed to GimbalLogConfig; LogCapture is not touched here.
			GimbalLogConfig.enableFileLogging(appContext);
		} else {
			GimbalLogConfig.disableFileLogging();
		}
	}

	/**
	 * Turn file logging on or off without an app context.
	 */
	public static synchronized void config(boolean forFile) {
		if (forFile) {
			GimbalLogConfig.enableFileLogging(null);
		} else {
			GimbalLogConfig.disableFileLogging();
		}
	}
	
	/**
	 * Set the Logger to debug.
	 */
	public static void setDebug(boolean enabled) {
		// Passing false leaves the current level in place.
		if (enabled) {
			GimbalLogConfig.setLogLevel(GimbalLogLevel.DEBUG);
		}
	}
}
