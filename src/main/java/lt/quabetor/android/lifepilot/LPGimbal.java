/*
 * Connects the proximity service to the engine. initializeProximity starts the service with this
 * object as its listener. serviceStarted then creates one visit manager that reports arrivals and
 * departures back here, and serviceStoped tears it down before stopping the service. Every event
 * reaches the engine through answer, as a script call on the callback name held by the engine
 * thread.
 */
package lt.quabetor.android.lifepilot;

import com.drasano.gimbalproximity.core.visit.ProximityVisitManager;
import com.ralrelix.proximity.Proximity;
import com.ralrelix.proximity.ProximityListener;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.proximity.impl.Visit;

import java.util.Date;

import lt.quabetor.android.esvg.eSVGThread;

/**
 * Bridge to the proximity service: starts and stops it and reports to the engine as
 * callJS#<iGimbalCallBack>('started'|'stopped'), callJS#<iGimbalCallBack>('failed', code, 'message'),
 * and for each visit callJS#<iGimbalCallBack>('arrived'|'departed', 'name', 'identifier').
 */
public class LPGimbal implements ProximityListener, VisitListener
{
	private final eSVGThread iESVGThread;
	/**
	 * Non-null only between serviceStarted and serviceStoped; the null check in serviceStarted
	 * keeps a repeated start from creating a second manager.
	 */
	private ProximityVisitManager iVisits;

	public LPGimbal(eSVGThread aESVGThread)
	{
		iESVGThread = aESVGThread;
	}

	public void initializeProximity()
	{
		LifePilotMain m = iESVGThread.iLPMain;
		// The id and secret are read from the main activity's string resources, which must exist
		// before the service can start.
		Proximity.initialize(m.getApplicationContext(), m.getString(R.string.gimbal_app_id), m.getString(R.string.gimbal_app_secret));
		Proximity.startService(this);
	}

	public void serviceStoped()
	{
		if (iVisits != null)
		{
			iVisits.stop();
			iVisits = null;
		}
		Proximity.stopService();
		answer("'stopped'");
	}

	@Override
	public void serviceStarted()
	{
		if (iVisits == null)
		{
			iVisits = new ProximityVisitManager();
			iVisits.setVisitListener(this);
			iVisits.start();
		}
		answer("'started'");
	}

	@Override
	public void startServiceFailed(int aCode, String aMessage)
	{
		answer("'failed', " + aCode + ", '" + aMessage + "'");
	}

	@Override
	public void didArrive(Visit aVisit)
	{
		answer("'arrived', " + transmitter(aVisit));
	}

	@Override
	public void receivedSighting(Visit aVisit, Date aDate, int aRssi)
	{
	}

	@Override
	public void didDepart(Visit aVisit)
	{
		answer("'departed', " + transmitter(aVisit));
	}

	private static String transmitter(Visit aVisit)
	{
		// Builds the two trailing quoted arguments, e.g. 'Door', 'abc' for a transmitter named
		// Door with identifier abc.
		return "'" + aVisit.getVisitTransmitter().getName() + "', '" + aVisit.getVisitTransmitter().getIdentifier() + "'";
	}

	private void answer(String aArgs)
	{
		eSVGThread.respToCpp("callJS#" + iESVGThread.iGimbalCallBack + "(" + aArgs + ")");
	}
}
