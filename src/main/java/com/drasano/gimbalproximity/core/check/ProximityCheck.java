package com.drasano.gimbalproximity.core.check;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.context.ProximityInitState;
import com.drasano.gimbalproximity.core.exception.NotInitializedException;

public class ProximityCheck
{
    private static final Logger logger = AppUtils.newLogger(ProximityCheck.class.getSimpleName());

    /**
     * Throws {@link NotInitializedException} if the proximity service is not initialized.
     * 
     * @return {@code true} if the proximity service is initialized.
     */

    public static boolean requireServiceInitialized()
    {
        // Reads the shared initialisation flag. This method never returns false, because an
        // uninitialised service throws NotInitializedException instead.
        boolean isServiceInitialized = ProximityInitState.isInitialized();

        if ( !isServiceInitialized )
        {
            logger.error( "Proximity service is not initialized" );
            throw new NotInitializedException();
        }

        return isServiceInitialized;
    }

}
