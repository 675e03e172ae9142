// Stand-in for the Google Analytics v1 tracker: queues hits and "dispatches" them to the log
// (tag GoogleAnalyticsTracker) instead of the analytics servers.
package com.google.android.apps.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Hits are kept in a list only while startNewSession has set an account; a runnable on the main
 * looper reposts itself every dispatch period and, each time, writes the hits to the log and
 * clears them.
 */
public class GoogleAnalyticsTracker
{
	private static GoogleAnalyticsTracker sInstance;
	private final List<String> iHits = new ArrayList<String>();
	private final Handler iHandler = new Handler(Looper.getMainLooper());
	private String iAccount = null;
	private int iPeriodSec = 0;
	private final Runnable iDispatcher = new Runnable()
	{
		public void run()
		{
			dispatch();
			if (iAccount != null && iPeriodSec > 0)
				iHandler.postDelayed(this, iPeriodSec * 1000L);
		}
	};

	public static synchronized GoogleAnalyticsTracker getInstance()
	{
		if (sInstance == null)
			sInstance = new GoogleAnalyticsTracker();
		return sInstance;
	}

	public void startNewSession(String aAccountId, int aDispatchPeriodSec, Context aContext)
	{
		iAccount = aAccountId;
		iPeriodSec = aDispatchPeriodSec;
		iHandler.removeCallbacks(iDispatcher);
		if (aDispatchPeriodSec > 0)
			iHandler.postDelayed(iDispatcher, aDispatchPeriodSec * 1000L);
	}

	public synchronized void trackPageView(String aPage)
	{
		if (iAccount != null)
			iHits.add("pageview " + iAccount + " " + aPage);
	}

	public synchronized void trackEvent(String aCategory, String aAction, String aLabel, int aValue)
	{
		if (iAccount != null)
			iHits.add("event " + iAccount + " " + aCategory + "/" + aAction + "/" + aLabel + "/" + aValue);
	}

	public synchronized boolean dispatch()
	{
		for (String h : iHits)
			Log.i("GoogleAnalyticsTracker", h);
		boolean sent = !iHits.isEmpty();
		iHits.clear();
		return sent;
	}

	public void stopSession()
	{
		iHandler.removeCallbacks(iDispatcher);
		iAccount = null;
	}
}
