package com.drasano.gimbalproximity.core.location.googleplayservices;

import com.drasano.gimbalproximity.core.location.LocationFix;

/** Told when a burst of location updates begins and ends, with the fix it produced. */
public interface LocationUpdateListener {
    void onStartUpdate();

    void onStopUpdate(LocationFix fix);
}
