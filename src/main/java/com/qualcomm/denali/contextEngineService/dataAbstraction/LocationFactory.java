package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.Context;

/**
 * Creates the engine's LocationManager. An installed factory (setFactory) wins; otherwise the
 * platform one made by createNewFactory is used.
 */
public abstract class LocationFactory {
    private static LocationFactory factory;

    public static synchronized LocationFactory theLocationFactory() {
        return factory;
    }

    public static synchronized void setFactory(LocationFactory newFactory) {
        factory = newFactory;
    }

    /** Installs the platform factory unless another factory is installed. */
    public static synchronized void createNewFactory(final Context context) {
        if (factory == null) {
            factory = new LocationFactory() {
                @Override
                public LocationManager createLocationManager() {
                    return new LocationManagerAndroidImpl(context);
                }
            };
        }
    }

    public static synchronized void close() {
        factory = null;
    }

    public abstract LocationManager createLocationManager();
}
