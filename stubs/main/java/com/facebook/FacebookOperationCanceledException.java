// Stand-in for the Facebook Android SDK 3.x (a sign-in service that is not rebuilt): sign-in and Graph
// calls are not available here, so sessions fail to open and requests answer with an error.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException(String aMessage)
	{
		super(aMessage);
	}
}
