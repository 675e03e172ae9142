/*
 * Confirms the device reports the Bluetooth LE system feature, using the Context held by the
 * ProximityContext singleton. A null singleton or a null Context throws NotInitializedException
 * before the feature is queried. A missing feature throws BleUnsupportedException, so the only
 * value ever returned is true.
 */
package com.drasano.gimbalproximity.core.check;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.exception.BleUnsupportedException;
import com.drasano.gimbalproximity.core.exception.NotInitializedException;

public class BleCheck
{
    private static final Logger logger = AppUtils.newLogger(BleCheck.class.getSimpleName());

    public static boolean requireBleSupport()
    {
        ProximityContext appContext = ProximityContext.getInstance();
        // Must run before getContext, which would otherwise be called on null.
        requireInitialized( appContext );

        Context context = appContext.getContext();
        requireInitialized( context );

        boolean supported = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE );

        if ( !supported )
        {
            logger.error( "BLE is not supported" );
            throw new BleUnsupportedException();
        }

        return supported;
    }

    /**
     * Takes Object so the same null guard serves both ProximityContext and Context.
     */
    private static void requireInitialized( Object appContext )
    {
        if ( appContext == null )
        {
            logger.error( "Proximity is not initialized" );
            throw new NotInitializedException();
        }
    }

}
