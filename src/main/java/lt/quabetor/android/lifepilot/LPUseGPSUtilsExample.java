/*
 * Replays a stored NMEA log file through LPGPSUtils on its own thread and prints each decoded
 * coordinate. run opens the file and hands it to ParseNMEAStream with this object as the listener.
 * The listener receives OnNewCoordinate calls and OnError, where a null error marks the end.
 */
package lt.quabetor.android.lifepilot;

import java.io.FileInputStream;

///////////////////////////////
public class LPUseGPSUtilsExample extends Thread implements LPCoorListener
{
	private LPGPSUtils gps = null;
	
	@Override
	public void OnNewCoordinate
	(
		LPCoor aCoor
	) 
	{
		LOG("Coor:\r\n"+
			" Lat: "+Dbl2Str(aCoor.iLat)+"\r\n"+
			" Lon: "+Dbl2Str(aCoor.iLon)+"\r\n"+
			" X(UTM): "+Dbl2Str(aCoor.iX)+"\r\n"+
			" Y(UTM): "+Dbl2Str(aCoor.iY)+"\r\n"+
			" Time: "+aCoor.iTime+"\r\n"+
			" Date: "+aCoor.iDate+"\r\n"+
			" Height: "+aCoor.iHgt+"\r\n"+
			" Velocity: "+aCoor.iVelocity+"\r\n"+
			" Satellites: "+aCoor.iSat+
			"\r\n\r\n");
	}

	@Override
	public void OnError
	(
		Exception aError
	) 
	{
		if (aError != null)
		{
			aError.printStackTrace();
		}
		else
		{
			LOG("Seems to be finished");
		}
	}

	/**
	 * Call from another thread after start. It stops the parser and joins this thread, and does
	 * nothing if run has not yet created gps.
	 */
	public void Stop()
	{
		if (gps != null)
		{
			gps.Stop();
			try
			{
				join();
			}
			catch(Exception e){}
		}
	}

	/////////////
	private String Dbl2Str
	(
		double a
	)
	{
		return(""+a);
	}
	
	///////
	private void LOG
	(
		String aMsg
	)
	{
			System.out.println("LPUseGPSUtilsExample: "+aMsg);
	}

	@Override
	public void run
	(
	)
	{
        FileInputStream fs = null;
        try 
		{
        	gps =  new LPGPSUtils();
        		fs = new FileInputStream("/data/data/lt.quabetor.android.lifepilot/gps.log");
			gps.ParseNMEAStream(
					fs, 
					32,
					this);
		}
        catch(Exception e)
        {
			e.printStackTrace();
        }
        finally
        {
        	// The file is closed even when parsing throws.
        	if (fs != null)
        	{
    			try 
    			{
    				fs.close();
        		}
        		catch(Exception fe)
        		{
        			fe.printStackTrace();
        		}
        	}
        }
	}
}
/////////////////////////////////////////////
