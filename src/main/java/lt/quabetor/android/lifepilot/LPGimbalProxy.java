package lt.quabetor.android.lifepilot;

import android.content.pm.PackageManager;

/** Tells whether the device has Bluetooth LE, which LPGimbal needs. */
public class LPGimbalProxy
{
	public String SupportSBluetoothLE(LifePilotMain aLPMain)
	{
		return aLPMain.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ? "1" : "0";
	}
}
