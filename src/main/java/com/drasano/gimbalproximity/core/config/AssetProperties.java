/*
 * Loads a properties file from the app's assets once, in the constructor, and then answers key
 * lookups from it. Any failure, such as a missing asset, a null context or a malformed file, is
 * only logged as a warning. That leaves the Properties empty, so lookups return null instead of
 * the constructor throwing. The stream is closed in finally whether loading succeeded or not.
 */
package com.drasano.gimbalproximity.core.config;

import android.content.res.AssetManager;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.context.ProximityContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetProperties
{
    private static final TraceLogger traceLogger = AppUtils.newTraceLogger( AssetProperties.class.getName() );
    private static final Logger logger = AppUtils.newLogger(AssetProperties.class.getName());

    /**
     * Created before the try block, so it is never null even when loading fails.
     */
    private Properties properties;

    public AssetProperties( String assetFilename )
    {
        properties = new Properties();

        InputStream propertyInputStream = null;
        try
        {
            AssetManager assetManager = ProximityContext.getInstance().getContext()
                    .getAssets();

            propertyInputStream = assetManager.open( assetFilename );

            if ( propertyInputStream != null )
            {
                properties.load( propertyInputStream );
            }
        }
        catch ( Exception exception )
        {
            // Catches Exception rather than IOException so that a null context from
            // ProximityContext is also absorbed here.
            logger.warn( "Unable to load configuration properties - [{}]", exception.getMessage() );
        }
        finally
        {
            closeQuietly( propertyInputStream );
        }
    }

    /**
     * Returns null both for an absent key and for every key after a failed load.
     */
    public final String getProperty( String property )
    {
        return properties.getProperty( property );
    }

    /**
     * Closes an inputStream in the quietest, effortless manner ;).
     * 
     * @param inputStream to be shutdown.
     */
    private static void closeQuietly( InputStream inputStream )
    {
        // Null when getAssets or open threw before a stream was obtained.
        if ( inputStream != null )
        {
            try
            {
                inputStream.close();
            }
            catch ( IOException exception )
            {
                // Ignored: the stream is no longer needed
            }
        }
    }

}
