/*
 * Chooses the location client. When Google Play Services is available it returns the
 * LocationClientFacadeImpl singleton; otherwise, or on any exception, it returns null, so callers
 * must handle null. This method does not call init on the facade.
 */
package com.drasano.gimbalproximity.core.location;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.location.googleplayservices.LocationClientFacadeImpl;
import com.drasano.gimbalproximity.core.location.googleplayservices.LocationUtils;

public class LocationClientProvider
{

    private static TraceLogger traceLogger = AppUtils.newTraceLogger( LocationClientProvider.class
            .getName() );
    private static Logger logger = AppUtils.newLogger( LocationClientProvider.class.getName() );

    public static LocationClientFacade getClient( Context context )
    {
        LocationClientFacade locationClientFacade = null;

        try
        {
            if ( LocationUtils.isGooglePlayServicesConnected( context ) )
            {
                // The singleton is built on the first call only; a different Context passed on
                // later calls is ignored.
                locationClientFacade = LocationClientFacadeImpl.getLocationClient( context );
            }
            else
            {
                // Despite the message, no platform-API client is created here and null is
                // returned.
                logger.info( "Google Play Services Not Available, Using Platfrom API" );
            }
        }
        catch ( Exception exception )
        {
            logger.error( "Exception Getting the Location Client:" + exception );
        }

        return locationClientFacade;
    }

}
