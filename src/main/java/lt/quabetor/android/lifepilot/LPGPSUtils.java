package lt.quabetor.android.lifepilot;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads NMEA sentences ($GPGGA, $GPRMC) from a stream; each valid fix becomes an LPCoor, converted to
 * UTM in the given zone and handed to the listener. OnError(null) marks the end of the stream.
 */
public class LPGPSUtils
{
	private volatile boolean iStop = false;

	public void Stop()
	{
		iStop = true;
	}

	public void ParseNMEAStream(InputStream aStream, int aZone, LPCoorListener aListener)
	{
		LPCoor c = new LPCoor();
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(aStream, "US-ASCII"));
			String line;
			while (!iStop && (line = r.readLine()) != null)
			{
				int star = line.indexOf('*');
				String[] f = (star >= 0 ? line.substring(0, star) : line).trim().split(",", -1);
				boolean fix = false;
				if (f[0].endsWith("GGA") && f.length > 9 && !f[6].equals("0") && f[2].length() > 0)
				{
					c.iTime = f[1];
					setPos(c, f[2], f[3], f[4], f[5]);
					c.iSat = parseInt(f[7]);
					c.iHgt = parseDbl(f[9]);
					fix = true;
				}
				else if (f[0].endsWith("RMC") && f.length > 9 && f[2].equals("A"))
				{
					c.iTime = f[1];
					setPos(c, f[3], f[4], f[5], f[6]);
					c.iVelocity = parseDbl(f[7]) * 1.852;
					c.iDate = f[9];
					fix = true;
				}
				if (fix)
				{
					LPCoor out = c.Copy();
					out.ConvertToUTM(aZone);
					aListener.OnNewCoordinate(out);
				}
			}
			aListener.OnError(null);
		}
		catch (Exception e)
		{
			aListener.OnError(e);
		}
	}

	/** ddmm.mmmm / dddmm.mmmm to degrees; the hemisphere goes to iSouth / iEast. */
	private static void setPos(LPCoor c, String aLat, String aNS, String aLon, String aEW)
	{
		double lat = parseDbl(aLat), lon = parseDbl(aLon);
		c.iLat = Math.floor(lat / 100) + (lat % 100) / 60;
		c.iLon = Math.floor(lon / 100) + (lon % 100) / 60;
		c.iSouth = aNS.equals("S");
		c.iEast = !aEW.equals("W");
	}

	private static double parseDbl(String s)
	{
		return s.length() == 0 ? 0 : Double.parseDouble(s);
	}

	private static int parseInt(String s)
	{
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}
}
