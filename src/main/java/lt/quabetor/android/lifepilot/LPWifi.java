/*
 * Runs one Wi-Fi scan at a time for the scripting side and reports the results through
 * eSVGThread.respToCpp. Scan turns Wi-Fi on if needed, registers this object for scan-result
 * broadcasts and starts the scan. onReceive formats the list, logs it, sends it and unregisters
 * through Destroy, which clears iIsScanning so the next Scan may proceed. Shutdown closes the log
 * file, unregisters, and turns Wi-Fi back off only if it was off when the object was built.
 */
package lt.quabetor.android.lifepilot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import lt.quabetor.android.esvg.eSVGThread;

public class LPWifi extends BroadcastReceiver{
	private eSVGThread iESVGThread = null;
	private WifiManager iWifiMan = null;
	private boolean iIsScanning = false;
	private boolean iWifiWasEnabled = false;
	
	private boolean iLogToFile = true;
	private FileOutputStream iFos = null;
	
	public LPWifi(eSVGThread aESVGThread){
		iESVGThread = aESVGThread;
		iWifiMan = (WifiManager) iESVGThread.iLPMain.getSystemService(Context.WIFI_SERVICE);
		// Remembered so Shutdown can restore the Wi-Fi state found at construction.
		iWifiWasEnabled = iWifiMan.isWifiEnabled();
	}
	
	
	/**
	 * Callback name from the latest Scan, echoed in the reply that onReceive builds.
	 */
	private String iJSCallBack = "";
	
	public void IsScanning(String aJSCallBack){
		// For a callback named cb the reply is wifi#is_scanning#cb('yes') or
		// wifi#is_scanning#cb('no').
		String resp = "wifi#" + "is_scanning" + "#" + aJSCallBack + "(";
		if(iIsScanning){
			resp += "'yes'";
		}else{
			resp += "'no'";
		}
		resp += ")";
		eSVGThread.LOG(resp);
		eSVGThread.respToCpp(resp);
	}
	
	public void Scan(String aJSCallBack){
		if(iIsScanning == false){
			Destroy();//reset state before registering the receiver again
			iJSCallBack = aJSCallBack;
			if(iWifiMan.isWifiEnabled() == false) iWifiMan.setWifiEnabled(true);
			iESVGThread.iLPMain.registerReceiver( this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			iWifiMan.startScan();
			iIsScanning = true;
		}
	}
	
	public void Shutdown(){
		if(iFos != null){ try {iFos.close(); iFos = null;} catch (Exception e) {e.printStackTrace();} }
		Destroy();
		if (iWifiWasEnabled == false) iWifiMan.setWifiEnabled(false);;
	}
	

	
	/**
	 * Opens the file on the first message and appends to it afterwards, ending each message with
	 * CRLF and flushing it. The name joins month, day, hour, minute and second with underscores,
	 * unpadded and with the month counted from zero as Date.getMonth does. Errors are printed and
	 * the message is dropped.
	 */
	public void LogToFile(String aMsg){
		if(iLogToFile){
			try {
				if(iFos == null){
					String ts = "";
					Date d = new Date();
					ts += d.getMonth() + "_";
					ts += d.getDate() + "_";
					ts += d.getHours() + "_";
					ts += d.getMinutes() + "_";
					ts += d.getSeconds();
					String fn = Environment.getExternalStorageDirectory() + "/wifiLog_" + ts + ".txt";

					iFos = new FileOutputStream(fn);
				}
				iFos.write(aMsg.getBytes());
				iFos.write("\r\n".getBytes());
				iFos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void Destroy(){
		// Unregisters only while scanning, since unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		if(iIsScanning) iESVGThread.iLPMain.unregisterReceiver( this );
		iIsScanning = false;
	}
	
	@Override
	public void onReceive(Context c, Intent intent) {
		List<ScanResult> results = iWifiMan.getScanResults();
		// Builds wifi#list#cb#network0|bssid|level|frequency;network1|... with one entry per
		// result. The network names are only a running index, and a null list leaves just the
		// prefix.
		String scanResStr = "wifi#list" + "#" + iJSCallBack + "#";
		String logMsg = "";
		if(results != null){
			int cnt = 0;
			for (ScanResult result:results) {
				String name = "network" + cnt++;
				scanResStr += name + "|";
				scanResStr += result.BSSID + "|";
				scanResStr += result.level + "|";
				scanResStr += result.frequency;
				scanResStr += ";";
				logMsg += result.BSSID + "|" + result.level + "|";
			}
			LogToFile(logMsg);
		}else{
			eSVGThread.LOG("no scan results!");
		}
		eSVGThread.LOG(scanResStr);
		LogToFile(scanResStr);
		eSVGThread.respToCpp(scanResStr);
		// Unregistering here makes each Scan produce a single reply.
		Destroy();
	}
}
