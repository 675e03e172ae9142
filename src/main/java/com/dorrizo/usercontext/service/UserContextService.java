/*
 * Deprecated subclass of GimbalService that, after the base setup, reads the published
 * ContextRequest from AppUtils.contextClient and builds the sensor pipeline. It then registers a
 * place-change dispatcher with the core's private-place dispatcher and a place-event dispatcher
 * with its place-event dispatcher. Start, destroy and bind behaviour is inherited unchanged.
 */
package com.dorrizo.usercontext.service;

import android.content.Intent;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.internal.place.PlaceChangeDispatcher;
import com.dorrizo.usercontext.internal.place.PlaceEventDispatcher;
import com.dorrizo.usercontext.connector.ContextRequest;

@Deprecated
public class UserContextService extends GimbalService {

    /**
     * Named after GimbalService rather than this class, so its messages share the base class's
     * logger name.
     */
    private static final Logger logger = AppUtils.newLogger(GimbalService.class
                                                                                    .getName());

    private ContextRequest contextRequest;

    private PlaceChangeDispatcher placeChangeDispatcher;

    private PlaceEventDispatcher placeEventDispatcher;

    @Deprecated
    public UserContextService()
    {
    }

    @Override
    @Deprecated
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Deprecated
    public void onCreate()
    {
        try {
            // Must run first: the base onCreate assigns AppUtils.contextClient, which is read on
            // the next line.
            super.onCreate();
            contextRequest = AppUtils.contextClient;
            AppUtils.createSensorPipeline();

            // Create dispatchers
            placeChangeDispatcher = AppUtils
                    .createPlaceChangeDispatcher(this);
            // Any exception from here on is caught below, and the remaining steps are skipped; for
            // example, a failure in this add leaves the place-event dispatcher uncreated and
            // unregistered.
            contextRequest.getPrivatePlaceDispatcher()
                    .add(placeChangeDispatcher);
            placeEventDispatcher = AppUtils.createPlaceEventDispatcher(this);
            contextRequest.getPlaceEventDispatcher()
                    .add(placeEventDispatcher);
        }
        catch (Exception error) {
            logger.error("FAILED to onCreate()", error);
        }
    }

    @Override
    @Deprecated
    public void onDestroy()
    {
        super.onDestroy();
    }
}
