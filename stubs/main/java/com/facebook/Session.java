// Stand-in for the Facebook Android SDK 3.x (a sign-in service that is not rebuilt): sign-in and Graph
// calls are not available here, so sessions fail to open and requests answer with an error.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		StatusCallback iCallback;

		public OpenRequest(Activity aActivity)
		{
		}

		public OpenRequest setPermissions(List<String> aPermissions)
		{
			return this;
		}

		public OpenRequest setCallback(StatusCallback aCallback)
		{
			iCallback = aCallback;
			return this;
		}
	}

	public static class NewPermissionsRequest
	{
		public NewPermissionsRequest(Activity aActivity, List<String> aPermissions)
		{
		}
	}

	private static Session sActive = null;
	private SessionState iState = SessionState.CREATED;
	private final List<StatusCallback> iCallbacks = new ArrayList<StatusCallback>();

	public Session(Context aContext)
	{
	}

	public static Session getActiveSession()
	{
		return sActive;
	}

	public static void setActiveSession(Session aSession)
	{
		sActive = aSession;
	}

	/** No token cache: there never was a sign-in. */
	public static Session openActiveSessionFromCache(Context aContext)
	{
		return null;
	}

	public static Session openActiveSession(Activity aActivity, boolean aAllowLoginUI, StatusCallback aCallback)
	{
		Session s = new Session(aActivity);
		setActiveSession(s);
		s.openForRead(new OpenRequest(aActivity).setCallback(aCallback));
		return s;
	}

	/** Sign-in is not available, so the session ends in CLOSED_LOGIN_FAILED. */
	public void openForRead(OpenRequest aRequest)
	{
		if (iState != SessionState.CREATED)
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is not new.");
		if (aRequest.iCallback != null)
			addCallback(aRequest.iCallback);
		setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Facebook sign-in is not available"));
	}

	/** Sign-in is not available: the session reports its state again, with no new permissions. */
	public void requestNewPublishPermissions(NewPermissionsRequest aRequest)
	{
		setState(iState, null);
	}

	public void closeAndClearTokenInformation()
	{
		if (iState != SessionState.CLOSED)
			setState(SessionState.CLOSED, null);
	}

	private void setState(SessionState aState, Exception aException)
	{
		iState = aState;
		for (StatusCallback c : new ArrayList<StatusCallback>(iCallbacks))
			c.call(this, aState, aException);
	}

	public boolean onActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData)
	{
		return false;
	}

	public SessionState getState()
	{
		return iState;
	}

	public boolean isOpened()
	{
		return iState.isOpened();
	}

	public boolean isClosed()
	{
		return iState.isClosed();
	}

	public List<String> getPermissions()
	{
		return new ArrayList<String>();
	}

	public String getAccessToken()
	{
		return null;
	}

	public void addCallback(StatusCallback aCallback)
	{
		if (!iCallbacks.contains(aCallback))
			iCallbacks.add(aCallback);
	}

	public void removeCallback(StatusCallback aCallback)
	{
		iCallbacks.remove(aCallback);
	}
}
