// The device's side of a service's foreground state: startForeground with id 0 (and no notification) only
// leaves foreground mode, where Robolectric's service shadow wants a notification.
package enginehost;

import android.app.Notification;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(Service.class)
public class ShadowDeviceService extends ShadowService
{
	@Implementation
	@Override
	protected void startForeground(int aId, Notification aNotification) throws Exception
	{
		if (aId == 0)
			stopForeground(false);
		else
			super.startForeground(aId, aNotification);
	}
}
