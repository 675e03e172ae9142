/*
 * Runs Bluetooth device discovery and reports the found device addresses as one btlist message.
 * The constructor registers this receiver on the application context for device-found, discovery
 * start and finish, and adapter state changes. Scan stores the callback name and starts discovery
 * at once if the adapter is on; otherwise the adapter turning on starts it. Found addresses
 * collect in iBTDevicesFound between discovery start and finish, and Destroy cancels discovery and
 * unregisters.
 */
package lt.quabetor.android.lifepilot;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lt.quabetor.android.esvg.eSVGThread;

public class LPBt extends BroadcastReceiver
{
    private eSVGThread                      iESVGThread = null;            
    private BluetoothAdapter 				iBtAdapter = null;
    private LPBtMan 					iLPBTMan = null;
    private String 						iBTDevicesFound = "";
    private String							iJSCallBack = "";
    /**
     * Only Idle uses this private lock and nothing notifies it, so Idle waits out its full delay.
     */
    private Object 							iThreadSleepLock = new Object();

	public LPBt(eSVGThread aESVGThread, LPBtMan aLPBtMan)
	{
		iLPBTMan = aLPBtMan;
		iESVGThread = aESVGThread;
		iBtAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Register the BroadcastReceiver for BTEvent
        iESVGThread.iLPMain.getApplicationContext().registerReceiver(this, filter);
        IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Register the BroadcastReceiver for BTEvent
        iESVGThread.iLPMain.getApplicationContext().registerReceiver(this, filter1);
        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // Register the BroadcastReceiver for BTEvent
        iESVGThread.iLPMain.getApplicationContext().registerReceiver(this, filter2);
        IntentFilter filter3 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        iESVGThread.iLPMain.getApplicationContext().registerReceiver(this, filter3);
	}

	public void Scan(String aJSCallBack)
	{
		eSVGThread.LOG("BT list: start scan");
		eSVGThread.LOG("BT list: waiting for BT to be enabled");
		this.iJSCallBack = aJSCallBack;
		// When the adapter is off nothing starts here; the STATE_ON branch of onReceive calls
		// DoScan once the adapter comes on.
		if(iBtAdapter.isEnabled())
		{
			this.DoScan();
		}
	}

	private void DoScan()
	{
		iBtAdapter.startDiscovery();
	}

	public void Shutdown()
	{
		Destroy();
	}

	public void Destroy()
	{
		iBtAdapter.cancelDiscovery();
        // One unregister call removes all four filters, since each was registered with this same
        // receiver.
        iESVGThread.iLPMain.getApplicationContext().unregisterReceiver(this);
	}

	// BT - device event
	@Override
    public void onReceive(Context C, Intent intent)
    {
        String action = intent.getAction();
        eSVGThread.LOG("BT: On receive: " + action);
        if (BluetoothDevice.ACTION_FOUND.equals(action))
        {
        	// Get the BluetoothDevice object from the Intent
        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        	device.getName();
        	String da = device.getAddress();
        	// strip the colons and lower-case the address
        	if(da.indexOf(":") != -1)
        	{
            	String[] parts = da.split(":");
            	da = "";
            	for(int i = 0; i < parts.length; i++)
            	{
            		da += parts[i];
            	}
            	da = da.toLowerCase();
        	}
        	// Each entry is the address followed by '|device;'.
        	iBTDevicesFound += da + "|device;";
        	eSVGThread.LOG("BT: Devices: " + iBTDevicesFound);
        }
        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
        {
        	// Send to the platform
        	String scanResStr = "btlist#"+iJSCallBack+"('search','finished','"+iBTDevicesFound+"')";
        	// scanResStr has already captured the list, e.g.
        	// btlist#cb('search','finished','abcd|device;'), so clearing it here keeps one
        	// discovery's devices out of the next.
        	iBTDevicesFound = "";
        	eSVGThread.LOG("BT: discovery finished: " + scanResStr);
        	eSVGThread.respToCpp(scanResStr);
        }
        else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
        {
        	iBTDevicesFound = "";
        }
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
        {
        	int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
        	eSVGThread.LOG("BT state changed to: " + state);
        	if(state == BluetoothAdapter.STATE_OFF)
        	{
            	eSVGThread.LOG("BT enabling after state off " + state);
        	}
        	else if(state == BluetoothAdapter.STATE_ON)
        	{
        		eSVGThread.LOG("BT state is ON !! " + state);
        		// Starts discovery on any switch to on, even one that no Scan call preceded, using
        		// the last stored callback name.
        		this.DoScan();
        	}
        }
    }

	public void Idle(long aDelay)
	{
		synchronized(iThreadSleepLock)
		{
			try
			{
				// Waits up to aDelay ms. A delay of 0 waits with no timeout, and a negative delay
				// or an interrupt throws into the empty catch and returns at once.
				iThreadSleepLock.wait(aDelay);
			}
			catch(Exception uie)
			{
			}
		}
	}
}
