// Stand-in for the Facebook Android SDK 3.x (a sign-in service that is not rebuilt): sign-in and Graph
// calls are not available here, so sessions fail to open and requests answer with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileNotFoundException;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	private final Session iSession;
	private final String iPath;
	private Bundle iParameters;
	private final Callback iCallback;

	public Request(Session aSession, String aGraphPath, Bundle aParameters, HttpMethod aMethod, Callback aCallback)
	{
		iSession = aSession;
		iPath = aGraphPath;
		iParameters = aParameters != null ? aParameters : new Bundle();
		iCallback = aCallback;
	}

	public static Request newMeRequest(Session aSession, final GraphUserCallback aCallback)
	{
		return new Request(aSession, "me", null, HttpMethod.GET, new Callback()
		{
			public void onCompleted(Response response)
			{
				aCallback.onCompleted(null, response);
			}
		});
	}

	public static Request newUploadPhotoRequest(Session aSession, File aFile, Callback aCallback) throws FileNotFoundException
	{
		if (!aFile.isFile())
			throw new FileNotFoundException(aFile.getPath());
		return new Request(aSession, "me/photos", null, HttpMethod.POST, aCallback);
	}

	public Bundle getParameters()
	{
		return iParameters;
	}

	public void setParameters(Bundle aParameters)
	{
		iParameters = aParameters;
	}

	/** Completes on the main thread; without an open session, or without the Graph service, with an error. */
	public void executeAsync()
	{
		final String msg = iSession == null || !iSession.isOpened() ? "Session is not open" : "The Graph service is not available";
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (iCallback != null)
					iCallback.onCompleted(new Response(new FacebookRequestError(msg + " (" + iPath + ")")));
			}
		});
	}

	public static void executeBatchAsync(Request... aRequests)
	{
		for (Request r : aRequests)
			r.executeAsync();
	}
}
