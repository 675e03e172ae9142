/*
 * Feeds the device location to iESVGThread as '#'-separated text messages. The constructor picks a
 * location provider and registers this object for location updates and GPS status events.
 * onLocationChanged turns each fix into a pos message, while the provider and GPS status callbacks
 * report connected and disconnected states. iIsConnected makes the connected message go out once
 * per GPS session, and iNumOfSat carries the satellite count from status events into later fixes;
 * shutDown removes both registrations.
 */
package lt.quabetor.android.lifepilot;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Iterator;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import lt.quabetor.android.esvg.eSVGThread;

public class LBSLocator implements LocationListener, GpsStatus.Listener
{
	private LocationManager 		iLM = null;
	private eSVGThread 				iESVGThread = null;
	/**
	 * Satellite count from the latest satellite status event; onGpsStatusChanged writes it and
	 * onLocationChanged reads it, so it is volatile, and it stays 0 until the first such event.
	 */
	private volatile int 			iNumOfSat = 0;
	/**
	 * True once a connected message has been sent; a GPS stop clears it so the next start or fix
	 * announces the connection again.
	 */
	private volatile boolean		iIsConnected = false;
	private String provider = null;

	public LBSLocator(eSVGThread aESVGThread)
	{
		iESVGThread = aESVGThread;
		eSVGThread.LOG("GPS 0");
        iLM = (LocationManager) iESVGThread.iLPMain.getSystemService(Context.LOCATION_SERVICE); 
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_COARSE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setSpeedRequired(false);
        c.setCostAllowed(true);
        c.setPowerRequirement(Criteria.POWER_MEDIUM);
    	eSVGThread.LOG("GPS 1");
        // With enabledOnly true, only a currently enabled provider matching the coarse,
        // medium-power criteria is returned, or null when none matches.
        provider = iLM.getBestProvider(c, true);
    	eSVGThread.LOG("GPS 2");
        if(provider == null)
        {
        	provider = LocationManager.GPS_PROVIDER;
        }
        if (provider != null)
        {
        	// Asks for a fix about every 1000 ms with a minimum distance of 0 m, so fixes keep
        	// coming while the device stands still.
        	iLM.requestLocationUpdates(provider, 1000, 0, this);
        }
    	eSVGThread.LOG("GPS 3");
        if(!provider.equals(LocationManager.GPS_PROVIDER))
        {
        	// also listen to GPS when another provider was chosen
        	iLM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
        iIsConnected = false;
    	eSVGThread.LOG("GPS 4 a");
        // The status listener receives the start, stop and satellite events that drive
        // iIsConnected and iNumOfSat.
        iLM.addGpsStatusListener(this);
    	eSVGThread.LOG("GPS 5 a");
	}

	public void shutDown()
	{
		// Removes location updates for both the chosen provider and GPS, because both were
		// registered with this same listener.
		iLM.removeUpdates(this);
		iLM.removeGpsStatusListener(this);
	}

	public void HandleCommand(String aCmd)
	{
	}

    @Override
    public void onLocationChanged(Location loc)
    {
        if (loc != null)
        {
        	{
	            loc.getProvider();
	            if(!iIsConnected)
	            {
	            	iESVGThread.SendEnvToCpp("nokia_lbs#connected#0#0");
	            	iIsConnected = true;
	            }
        	}
            {
            	eSVGThread.LOG("lc1");
                int accur = (int)loc.getAccuracy();
            	eSVGThread.LOG("lc2");
                // Degrees are scaled to millionths and rounded, e.g. 25.1234567 becomes 25123457.
                long lat  = Math.round(loc.getLatitude() * 1e6);
                long lon  = Math.round(loc.getLongitude() * 1e6);
                // m/s to knots
                long speed = Math.round((loc.getSpeed() * 3.6) / 1.852);
                // Magnetic declination at the fix position, computed for the current clock time
                // rather than the fix time.
                GeomagneticField geof = new GeomagneticField((float) loc.getLatitude(), (float) loc.getLongitude(), (float) loc.getAltitude(), System.currentTimeMillis());
                float decl = geof.getDeclination();
                long dir = Math.round(loc.getBearing());
                long hgt = Math.round(loc.getAltitude());
                long time = loc.getTime();
                String _time = "";
                String _date = "";
                Calendar cal = Calendar.getInstance();
                // Fields are read in UTC, so date and time follow the fix timestamp whatever the
                // device time zone is.
                TimeZone UTC = new SimpleTimeZone(0, "UTC");
                cal.setTimeZone(UTC);
                cal.setTimeInMillis(time);
                // Gives two digits only for years 2000 to 2099.
                int year = cal.get(Calendar.YEAR) - 2000;
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // date as DDMMYY
                if (day < 10)
                {
                    _date += "0";
                }
                _date += day;
                if (month < 10)
                {
                    _date += "0";
                }
                _date += month;
                if (year < 10)
                {
                    _date += "0";
                }
                _date += year;
                // e.g. 9 h 5 min 7 s is padded to 090507.
                int h = cal.get(Calendar.HOUR_OF_DAY);
                int min = cal.get(Calendar.MINUTE);
                int s = cal.get(Calendar.SECOND);
                // time as HHMMSS
                if (h < 10)
                {
                    _time += "0";
                }
                _time += h;
                if (min < 10)
                {
                    _time += "0";
                }
                _time += min;
                if (s < 10)
                {
                    _time += "0";
                }
                _time += s;
            	eSVGThread.LOG("lc3");
                // Fields joined by '|': lat, lon, knots, bearing in degrees, altitude in metres,
                // date, time, satellite count, accuracy, a fixed -1 and declination.
                String pos = "nokia_lbs#pos#" + lat + "|" + lon + "|" + speed + "|" + dir + "|" + hgt + "|" + _date + "|" + _time + "|" + iNumOfSat + "|" + accur + "|-1|" + decl + "#0";
                eSVGThread.LOG("GPS: " + pos);
            	iESVGThread.SendEnvToCpp(pos);
            	eSVGThread.LOG("lc4");
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    	String prov = "";
    	// Provider names other than GPS and network are reported as other.
    	if(provider.equals(LocationManager.GPS_PROVIDER))
    	{ prov = "gps"; }
    	else if(provider.equals(LocationManager.NETWORK_PROVIDER))
    	{ prov = "network"; }
    	else
    	{ prov = "other"; }
    	iESVGThread.SendEnvToCpp("nokia_lbs#disconnected#disabled_" + prov + "#" + "0");
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    	String prov = "";
    	if(provider.equals(LocationManager.GPS_PROVIDER))
    	{ prov = "gps"; }
    	else if(provider.equals(LocationManager.NETWORK_PROVIDER))
    	{ prov = "network"; }
    	else
    	{ prov = "other"; }
    	iESVGThread.SendEnvToCpp("nokia_lbs#connected#enabled_" + prov + "#" + "0");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onGpsStatusChanged(int event)
    {
        // A GPS start counts as connected even before any fix arrives.
        if (GpsStatus.GPS_EVENT_STARTED == event)
        {
            if(!iIsConnected)
            {
            	iESVGThread.SendEnvToCpp("nokia_lbs#connected#0#0");
            	iIsConnected = true;
            }
        	eSVGThread.LOG("lc 11");
        	try
        	{
        		// The returned location is not used; any exception, such as a missing permission,
        		// is printed and ignored.
        		iLM.getLastKnownLocation(provider);
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        	eSVGThread.LOG("lc 12");
        }
        else if (GpsStatus.GPS_EVENT_STOPPED == event)
        {
            if(iIsConnected)
           	{
            	iIsConnected = false;
           	}
        }
        else if(GpsStatus.GPS_EVENT_SATELLITE_STATUS == event)
		{
			GpsStatus xgpsStatus = iLM.getGpsStatus(null);
			Iterable<GpsSatellite> iSatellites = xgpsStatus.getSatellites();
			Iterator<GpsSatellite> it = iSatellites.iterator();
			// Reset first so the count never accumulates across events; every satellite the status
			// lists is counted, whether or not it is used in the fix.
			iNumOfSat = 0;
			while(it.hasNext())
			{
				GpsSatellite satellite = it.next();
				iNumOfSat++;
			}
		}
    }
}
