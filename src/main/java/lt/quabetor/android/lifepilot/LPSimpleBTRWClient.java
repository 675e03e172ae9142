/*
 * Keeps one outgoing Bluetooth serial connection to a device named by a hex address string, and
 * writes byte lists to it on a worker thread. The constructor registers for adapter state
 * broadcasts and starts the worker at once if the adapter is on, or later when onReceive sees
 * STATE_ON. The worker connects, reports "BT#connected", then waits on this object's monitor for
 * WriteAsBytes to hand it one pending write at a time, answering each with "BT#writeOk". Destroy
 * clears the work flag to end the loop, and the worker clears the proxy's iBTClient when it
 * returns.
 */
package lt.quabetor.android.lifepilot;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

import lt.quabetor.android.esvg.eSVGThread;

/////////////////////////////////////////////
public class LPSimpleBTRWClient extends BroadcastReceiver implements Runnable 
{
	// SPP UUID service 
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private eSVGThread			iESVGThread = null; //from (Bluetoth response) 
	private BluetoothAdapter	iBtAdapter = null;
	// from "Bluetooth response"
	private String				iJSCallBack = "";  
	private String				iWriteAsBytesSeparator = ""; //from (writeAsBytes)
	private String				iWriteAsBytesCont = ""; // from (writeAsBytes)
	private String				iBTMacAddress = "";

	/**
	 * Volatile because caller threads write both flags and the worker loop reads them without a
	 * shared lock.
	 */
	private volatile boolean	iWork = false;
	private volatile boolean	iHasDataToWrite = false;
	/**
	 * Used only for the timed pauses in Idle, and separate from the object monitor that
	 * WriteAsBytes notifies.
	 */
	private Object				iThreadSleepLock = new Object();
	private LPBTProxy			iProxy = null;
	private Thread				iThread = null;
	
	//////////////////////////////
    public LPSimpleBTRWClient
    (
    	LPBTProxy 		aProxy,
    	eSVGThread		aESVGThread, 
    	String 			aMacAddress, 
    	String 			aJSCallBack
    )
    {
    	this.iProxy = aProxy;
    	this.iESVGThread = aESVGThread;
    	this.iJSCallBack = aJSCallBack;
    	this.iBTMacAddress =  aMacAddress;
    	
    	this.iBtAdapter = BluetoothAdapter.getDefaultAdapter();

    	// Register the BroadcastReceiver - for state BT
    	IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    	iESVGThread.iLPMain.getApplicationContext().registerReceiver(this, filter);
    	
    	// If the adapter is off, the worker is not started here; onReceive starts it when the
    	// adapter turns on. The iThread check keeps a second worker from being created.
    	if ((iBtAdapter.isEnabled()) && (iThread == null))
    	{
    		iThread = new Thread(this);
    		iThread.start();
    	}
   }
    
	///////////////
	// Change state of the Bluetooth Adapter
	@Override
	public void onReceive(Context c, Intent intent) 
	{
	   final String action = intent.getAction();

	   if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
	        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
	                                             BluetoothAdapter.ERROR);
	        eSVGThread.LOG("BT state changed to: "+state);
	        if (state == BluetoothAdapter.STATE_OFF) {
	        	eSVGThread.LOG("BT enabling after state off "+state);
	        }
	        else if(state == BluetoothAdapter.STATE_ON) {
	        	eSVGThread.LOG("BT state is ON !! "+state);
	            // Bluetooth is enabled, thread can be started
	            
	            if (iThread == null) 
	            {
		    		iThread = new Thread(this);
		    		iThread.start();
		    	}
	        }
	   }
	}
	
    ////////////////////////////////////
   	// eS_BT -> "WriteAsBytes"
   	// bytes send to JS: BT#writeOk#iJSCallBack#no_data -> success write to OS
    
    public void WriteAsBytes
    (
    	String  aJSCallBack, 
    	String  aContBytesDec, 
    	String  aBytesSeparator
    )
    {
    	// Only one write can wait at a time. A call made while one is pending is refused with
    	// "BT#exception#<callback>#writing", and the pending write keeps its callback.
    	if (iHasDataToWrite == false)
    	{
    		iJSCallBack = aJSCallBack;
    		this.iWriteAsBytesSeparator = aBytesSeparator;
    		this.iWriteAsBytesCont = aContBytesDec;
    		// The content and separator are stored before this volatile flag is set, so the worker
    		// that sees the flag also sees the new values.
    		iHasDataToWrite = true;
    		try
    		{
    			// Wakes the worker if it is in its 500 ms wait. If it is not waiting, it sees the
    			// flag at its next loop check anyway.
    			synchronized (this)
    			{
    				this.notify();
    			}
    		}
    		catch(Exception e){};
    	}
    	else
    	{
			// bytes send to JS: BT#exception#__cbBT[i]#writing -> error to write was before still writing
    		eSVGThread.respToCpp("BT#exception#"+aJSCallBack+"#writing");
    	}
    }
    
	///////////////////////
	public void run() 
	{
		this.iWork = true;
		try {
			
			String bt = "";
			int i = 0;
			// Inserts a colon after every second character except the last. For example,
			// "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6" after upper-casing, the form
			// getRemoteDevice takes.
			for (i=0; i<iBTMacAddress.length(); i++)
			{
				bt = bt + iBTMacAddress.charAt(i);
				if (i%2!=0)
				{
					if (i < iBTMacAddress.length()-1)
					{
						bt = bt + ":";
					}
				}
			}
			bt = bt.toUpperCase();
			eSVGThread.LOG("BT address="+bt);
		    
		    //fetch pairedBT
			BluetoothDevice device = iBtAdapter.getRemoteDevice(bt);

			// Fetch the BTsocket
			BluetoothSocket sock = null;
			int cnt = 0;
			// Makes up to 20 attempts. Each attempt first tries a reflective RFCOMM socket on
			// channel 1, then the standard service-record socket for the SPP UUID, and pauses 2 s
			// after every attempt.
			while((sock == null) && (cnt < 20))
			{
				cnt ++;
				eSVGThread.LOG("BT Try to create RMCOMM: "+cnt);
				try
				{
					Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
					sock = (BluetoothSocket)m.invoke(device, 1);
					eSVGThread.LOG("BT try 1");
					eSVGThread.LOG("Connecting to device: " + device.getName());
					sock.connect();
					eSVGThread.LOG("Connected to device? " + device.getName());
				} 
				catch (Exception e) 
				{
					try
					{
						sock = device.createRfcommSocketToServiceRecord(MY_UUID);
						eSVGThread.LOG("BT try 2");
						eSVGThread.LOG("Connecting to device: " + device.getName());
						sock.connect();
						eSVGThread.LOG("Connected to device? " + device.getName());
					} 
					catch (Exception e2) 
					{
						sock = null;
						eSVGThread.LOG("BT try 2 failure");
					}
				}
				Idle(2000);
			}

			// Create Output stream to write data into it
			OutputStream os = sock.getOutputStream();
			eSVGThread.LOG("+Sending resp to cpp about conn");
			eSVGThread.respToCpp("BT#connected#"+iJSCallBack+"#no_data");
			eSVGThread.LOG("-Sending resp to cpp about conn");
			
			// BT connected, now sending in loop 
			while(iWork)
			{
				// Waits only when nothing is pending, so at most about 500 ms passes before a
				// Destroy is noticed or a missed notify is caught up.
				if (iHasDataToWrite == false)
				{
					synchronized(this) 
					{
						try{
							this.wait(500);
						}
						catch(Exception e){e.printStackTrace();}
					} //synch
				} //if

				if (iHasDataToWrite)
				{
					eSVGThread.LOG("+Writing bytes");
					
					// split treats the separator as a regular expression. Each piece must parse as
					// a decimal int, and write(int) sends its low 8 bits, so "65,66,300" with ","
					// sends 65, 66 and 44. A piece that is not a number throws and ends the worker
					// through the outer catch.
					String s[] = iWriteAsBytesCont.split(iWriteAsBytesSeparator);
					if (s.length > 0)
					{
						for (int j=0; j<s.length; j++)
						{
							int b = Integer.parseInt(s[j]);
	        		        os.write(b);
						}
						os.flush();
					}
					eSVGThread.LOG("-Writing bytes");

	    			// response... write OK
					//bytes send to JS: BT#writeOk#indBT -> success write to OS 
					eSVGThread.respToCpp("BT#writeOk#"+iJSCallBack+"#no_data");
					
					iWriteAsBytesSeparator = "";
					iWriteAsBytesCont = "";
					// Clearing the flag last means WriteAsBytes accepts the next write only after
					// this one has been answered.
					iHasDataToWrite = false;
				} // writing data
			}

			eSVGThread.LOG("BT closing stream");
			os.close();
			eSVGThread.LOG("BT closing socket");
			sock.close();
			try 
			{
				sock.connect();
				sock.close();
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		catch(Exception e)
		{
			// Any exception while connecting or writing is reported with its text as the data
			// field, and the worker then ends.
			eSVGThread.respToCpp("BT#exception#"+iJSCallBack+"#"+e.toString());
			e.printStackTrace();
		}
		
		// Runs whenever the worker finishes, so the proxy no longer holds this ended client.
		iProxy.iBTClient = null;
	}
	
    ////////////////////////
    public void Idle
    (
    	long aDelay
    )
    {
    	synchronized (this.iThreadSleepLock)
    	{
    		try{this.iThreadSleepLock.wait(aDelay);}catch(Exception e){}
    	}
    }

	///////////////////
	public void Shutdown()
	{
		eSVGThread.LOG("BT shutting down");
		Destroy();
		eSVGThread.LOG("BT desroyed");
	}
	
	////////////////
	public void Destroy()
	{
		// The worker leaves its loop at the next check, at most about 500 ms later if it is idle,
		// then closes the stream and socket.
		this.iWork = false;
		Idle(1000);   // to execute this.iWork thread
	}
	
}
/////////////////////////////////////////
