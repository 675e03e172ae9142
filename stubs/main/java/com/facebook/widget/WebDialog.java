// Stand-in for the Facebook Android SDK 3.x (a sign-in service that is not rebuilt): sign-in and Graph
// calls are not available here, so sessions fail to open and requests answer with an error.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder
	{
		private OnCompleteListener iListener;

		public FeedDialogBuilder(Context aContext, Session aSession, Bundle aParameters)
		{
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener aListener)
		{
			iListener = aListener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(iListener);
		}
	}

	private final OnCompleteListener iListener;

	WebDialog(OnCompleteListener aListener)
	{
		iListener = aListener;
	}

	/** The feed dialog's web page is not reachable: completes at once with an error. */
	public void show()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (iListener != null)
					iListener.onComplete(null, new FacebookException("The feed dialog is not available"));
			}
		});
	}
}
