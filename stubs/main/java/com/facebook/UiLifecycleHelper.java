// Stand-in for the Facebook Android SDK 3.x (a sign-in service that is not rebuilt): sign-in and Graph
// calls are not available here, so sessions fail to open and requests answer with an error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper
{
	private FacebookDialog.PendingCall iPending = null;

	public UiLifecycleHelper(Activity aActivity, Session.StatusCallback aCallback)
	{
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall aCall)
	{
		iPending = aCall;
	}

	/** A result for a tracked dialog call: no Facebook app answers here, so it is an error. */
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData, FacebookDialog.Callback aCallback)
	{
		if (iPending != null && aCallback != null)
		{
			FacebookDialog.PendingCall call = iPending;
			iPending = null;
			aCallback.onError(call, new FacebookException("The Facebook app is not installed"), null);
		}
	}
}
