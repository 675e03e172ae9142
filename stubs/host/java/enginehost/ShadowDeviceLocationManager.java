// The device's location service for an app of the code's era (target SDK 22): it still takes GPS
// status listeners, which Robolectric's location manager refuses on this SDK.
package enginehost;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowDeviceLocationManager extends ShadowLocationManager
{
	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener aListener)
	{
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener aListener)
	{
	}
}
