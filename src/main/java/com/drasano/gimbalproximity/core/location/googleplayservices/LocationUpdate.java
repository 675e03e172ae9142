package com.drasano.gimbalproximity.core.location.googleplayservices;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;

import com.ralrelix.logging.TraceLogger;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.location.LocationFix;

/**
 * Requests high-accuracy updates from a background thread. The thread's own Looper receives the
 * listener callbacks.
 */
public class LocationUpdate extends AsyncTask<Void, Void, Void> implements LocationListener
{
    private static final TraceLogger logger = AppUtils.newTraceLogger(LocationUpdate.class.getSimpleName());

    private LocationClient locationClient;
    private volatile LocationFix lastLocation;
    private volatile Looper updateLooper;

    //Sequential activities are generally a bad idea on the MAIN/UI thread. Thus the use
    //of an Async Task
   /* Updates the location in the background */
    public LocationUpdate( LocationClient client, LocationFix lastLocation )
    {
        this.locationClient = client;
        this.lastLocation = lastLocation;
    }

    public void onLocationChanged( Location location )
    {
        // Updates the LocationFix passed to the constructor; getUpdatedLocation returns that same
        // object, or a new one if none was passed.
        if ( lastLocation == null )
        {
            lastLocation = new LocationFix(location);
        }
        else
        {
            lastLocation.update(location);
        }
    }

    public void removeLocationUpdates()
    {
        locationClient.removeLocationUpdates( this );
        Looper looper = updateLooper;
        if ( looper != null )
        {
            looper.quit();
        }
    }

    public LocationFix getUpdatedLocation()
    {
        return lastLocation;
    }

    @Override
    protected Void doInBackground( Void... params )
    {
        // Registering a listener needs a Looper on the calling thread, and AsyncTask threads have
        // none by default.
        Looper.prepare();
        updateLooper = Looper.myLooper();

        locationClient.requestLocationUpdates( getLocationRequest(), this );

        // Blocks here while delivering onLocationChanged calls on this thread. It returns once
        // removeLocationUpdates quits the looper.
        Looper.loop();

        return null;
    }

    private LocationRequest getLocationRequest()
    {
        // Asks for updates every 5000 ms, accepting them as often as every 1000 ms.
        LocationRequest locationRequest = LocationRequest.create();

        // Set the update interval
        locationRequest.setInterval( LocationUtils.UPDATE_INTERVAL_IN_MILLISECONDS );

        // Use high accuracy
        locationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );

        // Set the fastest interval to one second
        locationRequest.setFastestInterval( LocationUtils.FAST_INTERVAL_CEILING_IN_MILLISECONDS );

        return locationRequest;
    }
}
