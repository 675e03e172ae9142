/*
 * Thin wrapper over the tracker singleton: the constructor opens a session, the Track methods
 * queue hits, and Shutdown sends what is queued.
 */
package lt.quabetor.android.lifepilot;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/** Google Analytics session of the app: page views and events, sent every aDispatchSec seconds. */
public class LPGoogleAnalytics
{
	private GoogleAnalyticsTracker iTracker;

	public LPGoogleAnalytics(LifePilotMain aLPMain, String aAccountId, int aDispatchSec)
	{
		iTracker = GoogleAnalyticsTracker.getInstance();
		iTracker.startNewSession(aAccountId, aDispatchSec, aLPMain.getApplicationContext());
	}

	public void TrackString(String aPage)
	{
		iTracker.trackPageView(aPage);
	}

	public void TrackEvent(String aCategory, String aAction, String aLabel, int aValue)
	{
		iTracker.trackEvent(aCategory, aAction, aLabel, aValue);
	}

	public void Shutdown()
	{
		// Dispatching before stopSession sends the hits queued since the last periodic dispatch.
		iTracker.dispatch();
		iTracker.stopSession();
	}
}
