/*
 * Keeps the Bluetooth adapter switched on and the device discoverable while registered. The
 * constructor records whether the adapter is on, registers for adapter state and scan mode
 * changes, and asks the user to make the device discoverable for 3600 seconds, stamping the
 * request time in seconds in iDiscTS. onReceive turns the adapter back on whenever it goes off and
 * repeats the discoverable request when discoverability ends. iIsEnabled tracks the last reported
 * state.
 */
package lt.quabetor.android.lifepilot;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lt.quabetor.android.esvg.eSVGThread;

public class LPBtMan extends BroadcastReceiver
{
    private eSVGThread                      iESVGThread = null;            
    public BluetoothAdapter 				iBtAdapter = null;
    private boolean							iBtWasEnabled = false;
    public volatile boolean					iIsEnabled = false;
	private long							iDiscTS = 0;

	public LPBtMan(eSVGThread aESVGThread)
	{
		iESVGThread = aESVGThread;
		iBtAdapter = BluetoothAdapter.getDefaultAdapter();
		iIsEnabled = iBtAdapter.isEnabled();
        IntentFilter filter3 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        iESVGThread.iLPMain.getApplicationContext().registerReceiver(this, filter3);
        IntentFilter filter5 = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        iESVGThread.iLPMain.getApplicationContext().registerReceiver(this, filter5);
        // Request discoverable mode for a limited time
		{
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 3600);
			iESVGThread.iLPMain.startActivity(discoverableIntent);
			iDiscTS = System.currentTimeMillis()/1000;
		}
	}

	public void Shutdown()
	{
		// Unregistering first means the STATE_OFF that disable() causes is not received, so the
		// adapter is not switched back on.
		Destroy();
		iBtAdapter.disable();
	}

	public void Destroy()
	{
        iESVGThread.iLPMain.getApplicationContext().unregisterReceiver(this);
	}

	// BT - device event
	@Override
    public void onReceive(Context C, Intent intent)
    {
        String action = intent.getAction();
        eSVGThread.LOG("LPBTman: On receive: " + action);
        if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action))
        {	
        	int state = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, Integer.MIN_VALUE);
        	eSVGThread.LOG("BT scan mode changed: " + state);
        	// not discoverable any more: ask again, at most every 280 seconds
        	if( (state == BluetoothAdapter.SCAN_MODE_NONE) ||
        	    (state == BluetoothAdapter.SCAN_MODE_CONNECTABLE) )
        	{
        		eSVGThread.LOG("BT iDiscTS=" + iDiscTS + ", " + (System.currentTimeMillis()/1000));
	        	// e.g. a request at 1000 s and a drop at 1200 s gives 1200 > 1280, which is false,
	        	// so nothing is asked; a drop at 1300 s asks again and restamps.
	        	if((System.currentTimeMillis()/1000) > (iDiscTS + 280))
	        	{
	        		iDiscTS = System.currentTimeMillis()/1000;
	        		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	        		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 3600);
	        		iESVGThread.iLPMain.startActivity(discoverableIntent);
	        	}
        	}
        }
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
        {
        	int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
        	eSVGThread.LOG("BT state changed to: " + state);
        	if(state == BluetoothAdapter.STATE_OFF)
        	{
            	eSVGThread.LOG("BT enabling after state off " + state);
        		// Switches the adapter back on whenever it goes off; iIsEnabled stays false until
        		// STATE_ON arrives.
        		iBtAdapter.enable();
        		iIsEnabled = false;
        	}
        	else if(state == BluetoothAdapter.STATE_ON)
        	{
        		eSVGThread.LOG("BT state is ON !! " + state);
        		iIsEnabled = true;
        	}
        	else
        	{
        		// Intermediate states such as turning on or turning off count as not enabled.
        		iIsEnabled = false;
        	}
        }
    }
}
