package lt.quabetor.android.lifepilot;

import com.ralrelix.proximity.Proximity;
import com.ralrelix.proximity.ProximityListener;

import lt.quabetor.android.esvg.eSVGThread;

/**
 * Bridge to the proximity service: starts and stops it and reports its state to the engine as
 * callJS#<iGimbalCallBack>('started'|'stopped') or callJS#<iGimbalCallBack>('failed', code, 'message').
 */
public class LPGimbal implements ProximityListener
{
	private final eSVGThread iESVGThread;

	public LPGimbal(eSVGThread aESVGThread)
	{
		iESVGThread = aESVGThread;
	}

	public void initializeProximity()
	{
		LifePilotMain m = iESVGThread.iLPMain;
		Proximity.initialize(m.getApplicationContext(), m.getString(R.string.gimbal_app_id), m.getString(R.string.gimbal_app_secret));
		Proximity.startService(this);
	}

	public void serviceStoped()
	{
		Proximity.stopService();
		answer("'stopped'");
	}

	@Override
	public void serviceStarted()
	{
		answer("'started'");
	}

	@Override
	public void startServiceFailed(int aCode, String aMessage)
	{
		answer("'failed', " + aCode + ", '" + aMessage + "'");
	}

	private void answer(String aArgs)
	{
		eSVGThread.respToCpp("callJS#" + iESVGThread.iGimbalCallBack + "(" + aArgs + ")");
	}
}
