package com.drasano.gimbalproximity.core.location;

import com.drasano.gimbalproximity.core.location.googleplayservices.LocationUpdateListener;

/** The device location as the proximity engine uses it. */
public interface LocationClientFacade {
    void init();

    void setLocationUpdateListener(LocationUpdateListener listener);

    /** The latest fix, or null before the first one. */
    LocationFix getLastKnownLocation();

    void setEnabled(boolean enabled);
}
