package com.ralrelix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.ble.ProximityConfig;

/**
 * ProximityService is a service to provide access to proximity scanning.
 */
public class ProximityService extends Service {

	/**
	 * Trace logger for this class
	 */
	private static final TraceLogger serviceLog = AppUtils.newTraceLogger(ProximityService.class.getName());
	
	/**
     * Error logger for this class
     */
    private final static Logger serviceErrorLog = AppUtils.newLogger(ProximityService.class.getName());
	
	/**
	 * Gives bound clients the service itself and the engine of its manager.
	 */
	public final class ServiceBinder extends Binder implements
			ProximityEngineProvider {
		private ProximityService service = ProximityService.this;

		public ProximityService getService() {
			return service;
		}
		
		@Override
		public ProximityConfig getEngine() {
			// Reads the manager at call time, so it uses whatever onCreate stored.
			return service.manager.getEngine();
		}	
	}

	private final IBinder binder = new ServiceBinder();

	private ProximityServiceManager manager;

	@Override
	public void onCreate() {
		// Lets load an instance of the proximity manager
		// to be used to call into the proximity engine
		try {

			// Failures while creating the manager are logged rather than crashing the service. The
			// manager field then stays null.
			super.onCreate();

			this.manager = ProximityServiceManager.getInstance(this);

		} catch (Exception e) {
			serviceErrorLog.error("OnCreate failed", e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (manager != null) {
			manager.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Every client receives the same binder instance.
		return binder;
	}
}
