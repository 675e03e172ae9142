/*
 * Listens to the orientation sensor and publishes azimuth, pitch and roll to other threads through
 * volatile fields and a semicolon-separated string. start registers the listener at game rate and
 * stop unregisters it; between them each event can smooth the three angles with ten-sample moving
 * averages and records the time since the previous event.
 */
package lt.quabetor.android.lifepilot;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

import lt.quabetor.android.esvg.eSVGThread;

public class LPCompass implements SensorEventListener
{
private SensorManager iSM = null;
private eSVGThread iESVGThread = null;

public LPCompass(eSVGThread aESVGThread)
	{
	iESVGThread = aESVGThread;
	iSM = (SensorManager) iESVGThread.iLPMain.getSystemService(Context.SENSOR_SERVICE);
	}
private List<Sensor> iSensors = null;
private Sensor iAcc = null;
private Sensor iMag = null;
private Sensor iOri = null;

private long lastUpdate = -1;
private long currentTime = -1;
public Object iDirSynch = new Object();
public String iDirData = "";
public volatile float iDirVal = 0;
public volatile float iDirValY = 0;
public volatile float iDirValZ = 0;
public volatile int iTimeDiffVal = 0;

private float iPrevDir = 0;
private float iPrevDirY = 0;
private float iPrevDirZ = 0;

private long cnt = 0;

public volatile boolean iStarted = false;

public boolean start()
	{
	iOri = iSM.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	// Registration is tried only when the device has an orientation sensor; iStarted tells callers
	// whether events will arrive.
	iStarted = iOri != null && iSM.registerListener(this, iOri, SensorManager.SENSOR_DELAY_GAME);
	return iStarted;
	}
public void stop()
	{
	iSM.unregisterListener(this);
	iStarted = false;
	}

private float[] mags = new float[3];
private float[] accels = new float[3];

final int matrix_size = 4 * 5;
float[] R = new float[matrix_size];

float[] outR = new float[matrix_size];
float[] I = new float[matrix_size];
float[] values = new float[3];

public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

private boolean iSmooth = false;

// a jump larger than this resets the smoothing history
final float iDirAvgThreshold = 5;

/**
 * Each axis keeps a ring buffer of this length with its own write position, and its average is
 * always taken over all ten slots.
 */
final int history_len = 10;
float[] mLocHistory_y	= new float[history_len];
int mLocPos_y = 0;
float[] mLocHistory_z	= new float[history_len];
int mLocPos_z = 0;
float[] mLocHistory_x	= new float[history_len];
int mLocPos_x = 0;

float de_averageX(float d)
	{
	// Filling every slot restarts the average from the new value, so averageX(12) right after
	// de_averageX(10) returns (9*10+12)/10 = 10.2.
	for (int i=0; i < mLocHistory_x.length; i++)
		{
		mLocHistory_x[i] = d;
		}
	mLocPos_x = 0;
	return d;
	}

float de_averageY(float d)
	{
	for (int i=0; i < mLocHistory_y.length; i++)
		{
		mLocHistory_y[i] = d;
		}
	mLocPos_y = 0;
	return d;
	}

float de_averageZ(float d)
	{
	for (int i=0; i < mLocHistory_z.length; i++)
		{
		mLocHistory_z[i] = d;
		}
	mLocPos_z = 0;
	return d;
	}

float averageZ(float d)
	{
	float avg = 0;
	mLocHistory_z[mLocPos_z] = d;
	mLocPos_z++;
	// The write position wraps to 0 after slot 9, overwriting the oldest sample.
	if (mLocPos_z > mLocHistory_z.length - 1)
		{
		mLocPos_z = 0;
		}
	for (float h : mLocHistory_z)
		{
		avg += h;
		}
	return avg / mLocHistory_z.length;
	}

float averageY(float d)
	{
	float avg = 0;
	mLocHistory_y[mLocPos_y] = d;
	mLocPos_y++;
	if (mLocPos_y > mLocHistory_y.length - 1)
		{
		mLocPos_y = 0;
		}
	for (float h : mLocHistory_y)
		{
		avg += h;
		}
	return avg / mLocHistory_y.length;
	}

float averageX(float d)
	{
	float avg = 0;
	mLocHistory_x[mLocPos_x] = d;
	mLocPos_x++;
	if (mLocPos_x > mLocHistory_x.length - 1)
		{
		mLocPos_x = 0;
		}
	for (float h : mLocHistory_x)
		{
		avg += h;
		}
	return avg / mLocHistory_x.length;
	}

public void onSensorChanged(SensorEvent event)
	{
	if (event != null)
		{
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
			{
			// For TYPE_ORIENTATION events values[0] is azimuth, values[1] pitch and values[2]
			// roll, in degrees.
			float dir = event.values[0];
			float dirY = event.values[1];
			float dirZ = event.values[2];
			if (iSmooth)
				{
				// The jump is measured against the previous smoothed value, not the previous raw
				// reading, so a change over 5 degrees resets that axis's history instead of being
				// averaged in.
				if (Math.abs(iPrevDir - dir) > iDirAvgThreshold)
					{
					dir = de_averageX(dir);
					}
				else
					{
					dir = averageX(dir);
					}

				if (Math.abs(iPrevDirY - dirY) > iDirAvgThreshold)
					{
					dirY = de_averageY(dirY);
					}
				else
					{
					dirY = averageY(dirY);
					}

				if (Math.abs(iPrevDirZ - dirZ) > iDirAvgThreshold)
					{
					dirZ = de_averageZ(dirZ);
					}
				else
					{
					dirZ = averageZ(dirZ);
					}

				iPrevDir = dir;
				iPrevDirY = dirY;
				iPrevDirZ = dirZ;
				}

			currentTime = System.currentTimeMillis();
			// lastUpdate starts at -1, so the first event's interval is not a real gap between two
			// events.
			long timeDiff = currentTime - lastUpdate;

			lastUpdate = currentTime;

			iDirVal = dir;
			iDirValY = dirY;
			iDirValZ = dirZ;
			iTimeDiffVal = (int) timeDiff;
			synchronized (iDirSynch)
				{
				// Fields are ordered azimuth, the constant 1, milliseconds since the last event,
				// pitch, roll.
				iDirData = iDirVal + ";1;" + iTimeDiffVal + ";" + iDirValY + ";" + iDirValZ;
				}
			}
		}
	}

}
