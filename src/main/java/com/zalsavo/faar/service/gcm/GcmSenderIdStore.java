/*
 * Takes a sender ID through the push sync handler interface, saves it in preferences and passes it
 * to a context listener.
 */
package com.zalsavo.faar.service.gcm;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.core.ContextListener;
import com.zalsavo.faar.service.util.FaarPreferences;

public class GcmSenderIdStore implements PushSyncHandler
{
	private static final TraceLogger log = AppUtils.newTraceLogger(GcmSenderIdStore.class.getName());

	private final FaarPreferences prefs;
	private final ContextListener callback;

	public GcmSenderIdStore(FaarPreferences prefs, ContextListener callback)
	{
		this.prefs = prefs;
		this.callback = callback;
	}

	@Override
	public final void setSenderId(String senderId)
	{
		if (senderId == null)
		{
			throw new IllegalArgumentException("Sender ID cannot be null");
		}

		// The preference is written before the callback runs, so the listener can read the new
		// value back.
		prefs.setPushToken(senderId);
		callback.onChanged(senderId);

	}
}
