package lt.quabetor.android.lifepilot;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import lt.quabetor.android.esvg.eSVGThread;

/**
 * Listens to the accelerometer, magnetic field and orientation sensors and hands each reading to the
 * engine (sensorDataToCpp, under this object's lock); the engine thread flushes them on each tick.
 */
public class LPSensors implements SensorEventListener
{
	public String iJSCallBack = "";
	private final SensorManager iSM;

	public LPSensors(eSVGThread aESVGThread)
	{
		iSM = (SensorManager) aESVGThread.iLPMain.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start()
	{
		int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION };
		for (int t : types)
		{
			Sensor s = iSM.getDefaultSensor(t);
			if (s != null)
				iSM.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop()
	{
		iSM.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		char name;
		switch (event.sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER: name = 'a'; break;
			case Sensor.TYPE_MAGNETIC_FIELD: name = 'm'; break;
			case Sensor.TYPE_ORIENTATION: name = 'o'; break;
			default: return;
		}
		synchronized (this)
		{
			eSVGThread.sensorDataToCpp(name, event.values[0], event.values[1], event.values[2], event.timestamp / 1e9);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
