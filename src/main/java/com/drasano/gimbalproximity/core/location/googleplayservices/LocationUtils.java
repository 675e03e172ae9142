package com.drasano.gimbalproximity.core.location.googleplayservices;

import android.content.Context;
import android.location.Location;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fenrirel.util.AppUtils;

/**
 * Location constants and Google Play Services helpers.
 */

public final class LocationUtils
{
    private static final TraceLogger traceLogger = AppUtils.newTraceLogger(LocationUtils.class.getName());
    private static final Logger logger = AppUtils.newLogger(LocationUtils.class.getName());

    /**
     * Constants for location update parameters
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Used to turn second constants into milliseconds.
     */
    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final long LOCATION_TIMEOUT_INTERVAL_IN_SECONDS = 20L;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * 1000 × 5 = 5000 ms, computed as int and widened to long.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    public final static String LOCATION_LEVEL_HIGH = "proximity.location.high";
    public final static String LOCATION_LEVEL_MEDIUM = "proximity.location.medium";
    public final static String LOCATION_LEVEL_LOW = "proximity.location.low";

    // Accuracy based constants
    public static final int FAST_CEILING_IN_SECONDS = 1;
    /**
     * 1000 × 1 = 1000 ms, the fastest update rate accepted.
     */
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    // Set the battery optimal location minimum polling interval
    public static final int LOCATION_LOW_BATTERY_TIMEOUT_IN_SECONDS = 3 * 60;
    /**
     * Both battery levels use 3 × 60 = 180 seconds.
     */
    public static final int LOCATION_MEDIUM_BATTERY_TIMEOUT_IN_SECONDS = 3 * 60;

    /**
     * Negative because it is compared with (fixTime - now) / 1000, so an accepted fix must be
     * under 30 seconds old.
     */
    public static final int ACCURACY_TIME_INTERVAL_SINCENOW = -30;
    /**
     * Compared with a strict less-than, so exactly 70 m is rejected.
     */
    public static final int ACCURACY_LIMIT = 70; // meters
    /**
     * A fresh instance, so compare it with equals() rather than ==.
     */
    public final static String EMPTY_STRING = new String();
    /**
     * Constants for handling location results
     */
    public static final String KEY_UPDATES_REQUESTED =
            "com.example.android.location.KEY_UPDATES_REQUESTED";
    public static final String SHARED_PREFERENCES =
            "com.example.android.location.SHARED_PREFERENCES";

    /**
     * Format a latitude and longitude as a string.
     */
    public static String getLatLng( Context context, Location currentLocation )
    {
        // If the location is valid
        if ( currentLocation != null )
        {
            // Return the latitude and longitude as strings
            return String.format( "%s%s",
                    currentLocation.getLatitude(), currentLocation.getLongitude() );
        }
        else
        {
            // Otherwise, return the empty string
            return EMPTY_STRING;
        }
    }

    /**
     * Verify that Google Play services is available before making a request.
     * 
     * @return true if Google Play services is available, otherwise false
     */

    public static boolean isGooglePlayServicesConnected( Context context )
    {
        // True only when the library is present and the availability check returns SUCCESS. Any
        // other code, such as missing or needing an update, gives false.
        boolean connected = false;

        //Not present that there is no reason to test if it is available
        if ( isPlayServicesPresent() )
        {
            // Check that Google Play services is available
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( context );

            // If Google Play services is available
            if ( ConnectionResult.SUCCESS == resultCode )
            {
                connected = true;
            }
        }

        return connected;
    }

    /**
     * Checks whether the Google Play Services classes are on the classpath.
     */
    private static boolean isPlayServicesPresent()
    {
        boolean present;

        try
        {
            // Probes by class name, so a missing library makes this return false.
            Class.forName( "com.google.android.gms.common.GooglePlayServicesUtil" );
            present = true;
        }
        catch ( ClassNotFoundException e )
        {
            logger.info( "GOOGLE Play Services Unavailable" );
            present = false;
        }

        return present;
    }
}
