// Stand-in for the Facebook Android SDK 3.x (a sign-in service that is not rebuilt): sign-in and Graph
// calls are not available here, so sessions fail to open and requests answer with an error.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

public class FacebookDialog
{
	public enum ShareDialogFeature { SHARE_DIALOG }

	public interface Callback
	{
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall
	{
	}

	public static class ShareDialogBuilder
	{
		public ShareDialogBuilder(Activity aActivity)
		{
		}

		public ShareDialogBuilder setLink(String s) { return this; }

		public ShareDialogBuilder setName(String s) { return this; }

		public ShareDialogBuilder setCaption(String s) { return this; }

		public ShareDialogBuilder setDescription(String s) { return this; }

		public ShareDialogBuilder setPicture(String s) { return this; }

		/** The native share dialog needs the Facebook app, which is not installed. */
		public FacebookDialog build()
		{
			throw new FacebookException("The Facebook app is not installed");
		}
	}

	/** The native share dialog needs the Facebook app, which is not installed. */
	public static boolean canPresentShareDialog(Context aContext, ShareDialogFeature... aFeatures)
	{
		return false;
	}

	public PendingCall present()
	{
		return new PendingCall();
	}

	public static boolean getNativeDialogDidComplete(Bundle aResult)
	{
		return aResult != null && aResult.getBoolean("didComplete");
	}

	public static String getNativeDialogPostId(Bundle aResult)
	{
		return aResult != null ? aResult.getString("postId") : null;
	}
}
