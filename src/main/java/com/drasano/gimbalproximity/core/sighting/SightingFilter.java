package com.drasano.gimbalproximity.core.sighting;

import com.drasano.gimbalproximity.ResponseCallback;

/** Takes sightings, keeps those to upload and uploads them. */
public interface SightingFilter {
    void onSighting(Sighting sighting);

    long getSightingCount();

    void uploadSightings(ResponseCallback<Void> callback);
}
