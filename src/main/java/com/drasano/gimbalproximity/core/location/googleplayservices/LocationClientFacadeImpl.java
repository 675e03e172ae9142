package com.drasano.gimbalproximity.core.location.googleplayservices;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.location.LocationClientFacade;
import com.drasano.gimbalproximity.core.location.LocationFix;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Facade like class to provide a wrapper around Google Play Services Location Client. It keeps
 * track of whether it has the latest data from the location client as well allowing the user to
 * perform some one-off activity e.g getLastKnowLocation as well as some on-going activities e.g
 * Requesting for updates to Non-collocated clients. The client also provides a delegate to allow
 * the non collocation clients to get updates from changes in location.
 */
public class LocationClientFacadeImpl implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationClientFacade
{

    static final TraceLogger traceLogger =
            AppUtils.newTraceLogger( LocationClientFacade.class.getName() );
    private static final Logger logger = AppUtils.newLogger( LocationClientFacade.class.getName() );

    private LocationClient locationClient;
    private LocationUpdate locationUpdate;
    private LocationManager locationManager;

    private LocationUpdateListener updateListener;
    private LocationFix lastLocation = null;
    private Context context;
    private Timer timer;
    // Is the location Capability Enabled
    private boolean enabled = true;

    private boolean connected = false;

    /**
     * Private; instances come only from getLocationClient.
     */
    private LocationClientFacadeImpl( Context context )
    {
        this.context = context;
    }

    @Override
    public void init()
    {
        connected = false;

        // connect() completes asynchronously. Until onConnected sets connected, readLocation
        // returns the cached fix and starting or stopping updates does nothing.
        locationClient = new LocationClient( context, this, this );
        locationClient.connect();

        // Must run before getLastKnownLocation or onConnected, which both dereference
        // locationManager. The 150-second interval applies only until resetUpdateTimes replaces it
        // with 180 seconds.
        locationManager =
                new LocationManager( 150, enabled );
    }

    @Override
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
        locationManager = new LocationManager( 150, enabled );
    }

    @Override
    public void setLocationUpdateListener( LocationUpdateListener listener )
    {
        this.updateListener = listener;
    }

    @Override
    public LocationFix getLastKnownLocation()
    {
        // Get the last known location from the system API
        LocationFix lastKnownLocation = readLocation();

        // The cached fix is always returned at once. A refresh is started only when the last
        // update is older than the minimum interval.
        if ( locationManager.shouldRequestNewLocation() )
        {
            // If we should get a new location read it from the GPS
            locationManager.resetUpdateTimes();

            // Updates start only when there is no cached fix or it fails hasAccurateFix: under 30
            // seconds old and under 70 m accuracy.
            if ( lastKnownLocation == null
                    || !locationManager.hasAccurateFix( lastKnownLocation.getTime(),
                            lastKnownLocation.getAccuracy() ) )
            {
                if ( updateListener != null )
                {
                    updateListener.onStartUpdate();
                }

                startLocationUpdates();

                // Each refresh makes a new Timer; the field keeps only the latest one.
                timer = new Timer();
                TimerTask task = new TimerTask()
                {

                    @Override
                    public void run()
                    {
                        readLocation();
                        finishUpdates();
                    }
                };

                // The task runs once, on the timer thread, when the update period has passed.
                timer.schedule( task, LocationUtils.LOCATION_TIMEOUT_INTERVAL_IN_SECONDS
                        * LocationUtils.MILLISECONDS_PER_SECOND );
            }
        }

        // Return the last know location from the system API
        return lastKnownLocation;
    }

    /**
     * Returns the cached fix when not connected or when the client has none. It stays null until a
     * first fix arrives.
     */
    final LocationFix readLocation()
    {
        if ( LocationUtils.isGooglePlayServicesConnected( context ) && connected )
        {
            try
            {
                Location currentLocation = locationClient.getLastLocation();
                if ( currentLocation != null )
                {
                    lastLocation = new LocationFix(currentLocation);
                }
            }
            catch ( IllegalStateException e )
            {
                // An IllegalStateException from getLastLocation is logged, and the previous cached
                // value is kept.
                logger.error( "Fancy Error - Not expected", e );
            }
        }

        return lastLocation;
    }

    public void startLocationUpdates()
    {
        if ( LocationUtils.isGooglePlayServicesConnected( context ) && connected )
        {
            // The LocationUpdate holds the same LocationFix reference as lastLocation.
            locationUpdate = new LocationUpdate( locationClient, lastLocation );
            locationUpdate.execute();
        }
    }

    public void stopLocationUpdates()
    {
        if ( LocationUtils.isGooglePlayServicesConnected( context ) && connected && locationUpdate != null )
        {
            // locationUpdate is assigned only in startLocationUpdates, which made none if the
            // client was not connected then.
            locationUpdate.removeLocationUpdates();
        }
    }

    public void onConnectionFailed( ConnectionResult result )
    {
        // Only clears the flag; no reconnect is attempted here.
        connected = false;
    }

    public void onConnected( Bundle bundle )
    {
        connected = true;

        // Seeds the cache straight after connecting.
        readLocation();

        // Start tracking the age of the location from the moment the client connected
        locationManager.setLastLocationUpdateDate( System.currentTimeMillis() );
    }

    public void onDisconnected()
    {
    }

    /**
     * Runs on the timer thread.
     */
    final void finishUpdates()
    {
        if ( timer != null )
        {
            timer.cancel();
        }

        stopLocationUpdates();

        if ( updateListener != null )
        {
            // Reads the fix from the LocationUpdate made by startLocationUpdates, or the cached fix
            // if it made none.
            LocationFix location = locationUpdate == null ? lastLocation : locationUpdate.getUpdatedLocation();
            updateListener.onStopUpdate( location );
        }

    }

    /* Singleton code below */

    private static LocationClientFacadeImpl instance;

    /**
     * The first caller's Context is kept, and later contexts are ignored.
     */
    public static LocationClientFacadeImpl getLocationClient( Context context )
    {
        if ( instance == null )
        {
            initInstance( context );
        }
        return instance;
    }

    private static synchronized void initInstance( Context context )
    {
        if ( instance == null )
        {
            instance = new LocationClientFacadeImpl( context );
        }
    }
}
