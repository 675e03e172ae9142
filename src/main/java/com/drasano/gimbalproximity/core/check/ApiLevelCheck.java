/*
 * Enforces a minimum Android platform for the proximity code. requireSupportedApiLevel first
 * accepts any device whose SDK_INT is at least KITKAT_WATCH. Otherwise it falls back to comparing
 * the release string with "4.4.3" through isReleaseAtLeast. If both fail it logs and throws
 * ApiLevelException, so it never returns false.
 */
package com.drasano.gimbalproximity.core.check;

import android.os.Build;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.exception.ApiLevelException;

public class ApiLevelCheck
{
    private static final Logger logger = AppUtils.newLogger(ApiLevelCheck.class.getSimpleName());

    public static boolean requireSupportedApiLevel()
    {
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;

        logger.debug( "Validating Actual API Level [{}] against Required API Level [{}]",
                Build.VERSION.SDK_INT, Build.VERSION_CODES.KITKAT_WATCH );

        logger.debug( "Validating Actual Version Release [{}] against Required Version Release [{}]",
                Build.VERSION.RELEASE, "4.4.3" );

        // Only reached when the API level is too low, so a release string of 4.4.3 or later can
        // still pass.
        if ( !supported )
        {
            supported = isReleaseAtLeast( "4.4.3", Build.VERSION.RELEASE );
        }
        if ( !supported )
        {
            logger.error( "Invalid API Level [{}] and/or Version Release [{}]", Build.VERSION.SDK_INT,
                    Build.VERSION.RELEASE );
            throw new ApiLevelException();
        }

        return supported;
    }

    /**
     * Skips the leading dot-separated parts that are equal as strings, then compares the first
     * differing part as integers. If one string runs out first, the longer one counts as newer.
     * Example: "4.4.3" vs "4.4.4" stops at index 2, and 3 vs 4 gives -1, so it is valid. "4.4.3"
     * vs "4.4" gives signum(3 - 2) = 1, so it is invalid.
     */
    private static boolean isReleaseAtLeast( String checkVersion, String actualVersion )
    {
        boolean isValidVersion = true;
        try
        {
            String[] requiredVersionParts = checkVersion.split( "\\." );
            String[] deviceVersionParts = actualVersion.split( "\\." );

            int i = 0;
            while ( i < requiredVersionParts.length && i < deviceVersionParts.length
                    && requiredVersionParts[i].equals( deviceVersionParts[i] ) )
            {
                i++;
            }

            int signum = ( i < requiredVersionParts.length && i < deviceVersionParts.length ) ? Integer
                    .signum( Integer.valueOf( requiredVersionParts[i] ).compareTo(
                            Integer.valueOf( deviceVersionParts[i] ) ) )
                    : Integer.signum( requiredVersionParts.length - deviceVersionParts.length );

            isValidVersion = signum <= 0;
        }
        catch ( Exception exception )
        {
            logger.error( "Received invalid Android release version: [{}]", actualVersion );
            isValidVersion = false;
        }

        return isValidVersion;
    }

}
