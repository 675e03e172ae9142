/*
 * Starts a QR scan activity for the eSVG thread and reports back when no scanner can be found. All
 * the work happens in the constructor, so creating an instance is itself the scan request.
 */
package lt.quabetor.android.lifepilot;

import android.content.Intent;

import lt.quabetor.android.esvg.eSVGThread;

/////////////////////////////////////////
public class LPQR
{
	private eSVGThread iESVGThread = null;  
	private LifePilotMain iLPMain = null;  
	
	////////////////
	public LPQR
	(
		LifePilotMain	aLPMain, 
		eSVGThread		aESVGThread 
	)
	{
		this.iESVGThread = aESVGThread;
		this.iLPMain = aLPMain;
		LOG("ScanQR 0");
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		String pn = this.iLPMain.getApplicationContext().getPackageName();
		LOG("ScanQR 1="+pn);
		// Limiting the intent to this app's own package means only a scanner activity inside the
		// app can answer. If none can, startActivityForResult throws and the catch below sends
		// "qr#<callback>#scanner not found".
		intent.setPackage(pn);
		LOG("ScanQR 2");
		intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
		LOG("ScanQR 3");
		boolean ok = true;
		try 
		{
			this.iLPMain.startActivityForResult(intent, 0);
		} 
		catch (Exception e)
		{
			ok = false;
			LOG("No QR scanner found");
			eSVGThread.respToCpp("qr#"+this.iESVGThread.iQRCallBack+"#scanner not found");
		}
		if (ok == true)
		{
			// The eSVG thread is paused only when the scan activity was actually launched.
			this.iESVGThread.iPaused = true;
		}
		LOG("ScanQR 4");
	}

	///////////////////////////
	private void LOG(String aMsg)
	{
		eSVGThread.LOG("QR: "+aMsg);
	}
	
}
/////////////////////////////////////////
