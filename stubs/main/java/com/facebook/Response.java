// Stand-in for the Facebook Android SDK 3.x (a sign-in service that is not rebuilt): sign-in and Graph
// calls are not available here, so sessions fail to open and requests answer with an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
	private final FacebookRequestError iError;

	Response(FacebookRequestError aError)
	{
		iError = aError;
	}

	public FacebookRequestError getError()
	{
		return iError;
	}

	public GraphObject getGraphObject()
	{
		return null;
	}
}
