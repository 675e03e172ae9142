/*
 * Connects the geofence permission to the geofence control. init reads the permission, registers
 * this plugin as its listener and pushes the allowed and background flags into the control, and
 * each later permission change pushes them again. appRevoked clears the stored permission and
 * turns the control off. Recommended sensors are offered only while the permission is allowed, and
 * the privacy control and the sensor list are each built once and then cached.
 */
package com.dorrizo.usercontext.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.plugins.api.GpsSensor;
import com.zalsavo.faar.plugins.api.NetworkLocationSensor;
import com.zalsavo.faar.plugins.api.PrivacyItem;
import com.zalsavo.faar.plugins.api.RecommendedSensor;
import com.zalsavo.faar.plugins.api.WifiSensor;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.connector.PrivacyControl;
import com.dorrizo.usercontext.connector.ServiceFactory;
import com.dorrizo.usercontext.impl.GeofencePermission;
import com.dorrizo.usercontext.plugin.debug.GeofenceDebugView;
import com.dorrizo.usercontext.plugin.feature.PlaceDetectionPlugin;
import com.dorrizo.usercontext.ui.DebugDialog;

import java.util.ArrayList;
import java.util.List;

public class GeofencePlugin implements PrivacyItem, ConnectorPermissionChangeListener {

	private Context context;

	private GeofencePermission settings;
	private GeofenceControl manager;

	public GeofencePlugin(Context context) {
		AppUtils.newTraceLogger(GeofencePlugin.class.getName());
		this.context = context;
	}

	/**
	 * Must run before permissionChanged, getRecommendedSensors or appRevoked, because those use
	 * settings and manager, which stay null until this runs.
	 */
	@Override
	public void init() {
		this.settings = AppUtils.getGeofencePermission(context);
		this.settings.addListener(this);
		this.manager = new ServiceFactory(context).getGeofenceControl();
		this.manager.setBackgroundState(settings.isAllowed(), settings.isBackgroundPermissionEnabled());
	}

	@Override
	public void permissionChanged(Boolean value) {
		// The passed value is ignored, and both flags are read again from settings, so the control
		// follows the stored state rather than the event.
		this.manager.setBackgroundState(settings.isAllowed(), settings.isBackgroundPermissionEnabled());
	}

	@Override
	public PrivacyControl getPrivacyControl() {
		if (privacyControl == null) {
			privacyControl = new PlaceDetectionPlugin(this.context);
		}
		return privacyControl;

	}
	private PrivacyControl privacyControl;

	@Override
	public List<RecommendedSensor> getRecommendedSensors(Activity activity) {
		List<RecommendedSensor> sensors = null;
		if (settings.isAllowed()) {
			sensors =  getSensors(activity);
		} else {
			sensors = new ArrayList<RecommendedSensor>();
		}
		return sensors;
	}

	@Override
	public View getDebugView(Activity activity) {
		return new GeofenceDebugView(activity);
	}

	@Override
	public void appRevoked() {
		this.settings.reset();
		// Both flags are passed as false directly rather than read back from settings after the
		// reset.
		this.manager.setBackgroundState(false, false);
	}

	@Override
	public View getDetailView(Activity activity, DebugDialog dialog) {
		return null;
	}

	private List<RecommendedSensor> sensors;

	/**
	 * Builds the GPS, Wi-Fi and network-location sensors on the first call and returns the same
	 * list afterwards, so the sensors keep the activity from that first call even when later calls
	 * pass another one.
	 */
	private List<RecommendedSensor> getSensors(Activity activity) {
		if (sensors == null) {
			sensors = new ArrayList<RecommendedSensor>();
			sensors.add(new GpsSensor(activity));
			sensors.add(new WifiSensor(activity));
			sensors.add(new NetworkLocationSensor(activity));
		}
		return sensors;
	}

}
