/*
 * Adds a second, background flag to the base consent kept under "GEOFENCE_PERMISSION". The flag is
 * stored under "GEOFENCE_BG_PERMISSION" in the same preferences and is true until something writes
 * it. Background permission counts only while the base consent is allowed. Every consent change
 * also refreshes the context client's user-context manager, and a missing-permission failure is
 * reported as a location error.
 */
package com.dorrizo.usercontext.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.privacy.ConsentManager;
import com.dorrizo.usercontext.protocol.AppNotEnabledException;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.NoPermissionException;

public final class GeofencePermission extends ConsentManager {

	public GeofencePermission(Context context) {
		super(context,"GEOFENCE_PERMISSION");
		// When the app's properties disable background geofencing, the flag is written false on
		// every construction, which overwrites any stored true.
		if (AppUtils.getUserContextProperties(context).isBackgroundGeofencingDisabled()) {
			saveBackgroundPermission(false);
		}
	}

	@Override
	protected void notifyEnabledChanged(final boolean isNowEnabled) {
		super.notifyEnabledChanged(isNowEnabled);
		// Every consent change also refreshes the context API, once the service has published it.
		if (AppUtils.contextClient != null) {
			AppUtils.contextClient.getUserContextManager().refresh();
		}
	}
	
	public void setBackgroundEnabled(boolean enabled) {
		boolean oldValue = readBackgroundPermission();
		if(enabled != oldValue) {
			saveBackgroundPermission(enabled);
			// Listeners get the base consent state, not the new background value, so a change to
			// the background flag alone notifies with whatever isAllowed returns.
			notifyEnabledChanged(super.isAllowed());
		}
	}
	
	private void saveBackgroundPermission(boolean enable) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("GEOFENCE_BG_PERMISSION", enable);
		// commit writes synchronously, so a read that follows at once sees the new value.
		editor.commit();
	}
	
	public boolean isBackgroundPermissionEnabled() {
		if(super.isAllowed() == false) {
			return false;
		} else {
			// Example: base consent allowed and nothing stored gives true; base consent denied
			// gives false whatever is stored.
			return readBackgroundPermission();
		}
	}
	
	private boolean readBackgroundPermission() {
		return preferences.getBoolean("GEOFENCE_BG_PERMISSION", true);
	}
	
	@Override
	public void ensureAccess() throws AppNotEnabledException, NoPermissionException {
		try {
			super.ensureAccess();
		} catch (NoPermissionException noPermissionException) {
			// Only the permission failure is replaced, and its original exception is dropped;
			// AppNotEnabledException passes through unchanged.
			throw new NoPermissionException(ContextConnectorError.NO_LOCATION_PERMISSION);
		}
	}

}
