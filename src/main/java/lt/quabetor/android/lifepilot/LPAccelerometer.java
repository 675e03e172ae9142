/*
 * Reads the default accelerometer and publishes each sample in scaled integer form for other
 * threads. start registers this listener, and onSensorChanged stores the three axes plus the
 * milliseconds since the previous sample, both as separate volatile ints and as one text string.
 * stop unregisters.
 */
package lt.quabetor.android.lifepilot;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

import lt.quabetor.android.esvg.eSVGThread;

public class LPAccelerometer implements SensorEventListener
{
	private SensorManager iSM = null;
	private eSVGThread iESVGThread = null;
	private List<Sensor> iSensors = null;
	private Sensor iAcc = null;
	private long lastUpdate = -1;
	private long currentTime = -1;

	public Object iAccSynch = new Object();
	public String iAccData = "";
	public volatile int iAccX = 0;
	public volatile int iAccY = 0;
	public volatile int iAccZ  = 0;
	public volatile int iAccTimeDiff = 0;

	public LPAccelerometer(eSVGThread aESVGThread)
	{
		iESVGThread = aESVGThread;
		iSM = (SensorManager)iESVGThread.iLPMain.getSystemService(Context.SENSOR_SERVICE);
	}

	public volatile boolean iStarted = false;

	public boolean start()
	{
		iAcc = iSM.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// True only when the device has an accelerometer and registration succeeded;
		// SENSOR_DELAY_GAME gives a fast sample rate.
		iStarted = iAcc != null && iSM.registerListener(this, iAcc, SensorManager.SENSOR_DELAY_GAME);
		return iStarted;
	}

	public void stop()
	{
		iSM.unregisterListener(this);
		iStarted = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if(event != null)
		{
		    Sensor sensor = event.sensor;
		    if(sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		    {
				if(event.values.length >= 3)
				{
					currentTime = System.currentTimeMillis();
					// On the first event lastUpdate is -1, so td is the current time plus one.
					long td = currentTime - lastUpdate;
					lastUpdate = currentTime;
					// Scales m/s² by 30 and rounds, e.g. 9.81 becomes 294.
					int xx = Math.round(event.values[0] * 30);
					int yy = Math.round(event.values[1] * 30);
					int zz = Math.round(event.values[2] * 30);
					iAccX = xx;
					iAccY = yy;
					iAccZ  = zz;
					iAccTimeDiff = (int)td;
					// The lock keeps readers from seeing a half-built string; the separate ints
					// are not locked, so reads of them may mix values from different events.
					synchronized(iAccSynch)
					{
						iAccData = xx + ";" + yy + ";" + zz + ";" + td;
					}
				}
		    }
		}
	}
}
