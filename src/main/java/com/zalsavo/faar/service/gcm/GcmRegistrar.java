/*
 * Wraps Google Cloud Messaging for one Android context: register gets a registration ID for a
 * single sender ID, and isPlayServicesAvailable reports whether Google Play services can be used
 * before registering.
 */
package com.zalsavo.faar.service.gcm;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrirel.util.AppUtils;

import java.io.IOException;

/**
 * Registers the application with Google Cloud Messaging.
 */
public class GcmRegistrar
{

	private static final Logger log = AppUtils.newLogger(GcmRegistrar.class.getName());

	private final Context context;

	public GcmRegistrar(Context context)
	{
		this.context = context;
	}

	/**
	 * Any failure while getting the messaging instance or registering, checked or unchecked, is
	 * logged and rethrown as an IOException that carries the original message.
	 */
	public final String register(String senderId) throws IOException
	{
		String registration = null;
		// Register with GCM
		try
		{
			GoogleCloudMessaging instance = GoogleCloudMessaging.getInstance(context);
			registration = instance.register(new String[]{senderId});
		}
		catch (Exception e)
		{
			log.d("GCM instance failed - " + e.getMessage());
			throw new IOException("GCM instance failed - " + e.getMessage());
		}
		return registration;

	}

	public final boolean isPlayServicesAvailable()
	{
		try
		{
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if (result != ConnectionResult.SUCCESS)
			{
				log.d("Google play services not available to application");
				return false;
			}
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}
}
