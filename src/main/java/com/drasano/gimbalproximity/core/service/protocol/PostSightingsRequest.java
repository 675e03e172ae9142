/*
 * Body for postSightings: a batch of sightings with the uuid of the receiver that saw them.
 */
package com.drasano.gimbalproximity.core.service.protocol;

import java.util.List;

import com.drasano.gimbalproximity.core.sighting.Sighting;

/** Sightings uploaded for a receiver. */
public class PostSightingsRequest {
    /**
     * Stored by reference, so later changes to the caller's list show up here.
     */
    private List<Sighting> sightings;
    private String receiverUuid;

    public List<Sighting> getSightings() {
        return sightings;
    }

    public void setSightings(List<Sighting> sightings) {
        this.sightings = sightings;
    }

    public String getReceiverUuid() {
        return receiverUuid;
    }

    public void setReceiverUuid(String receiverUuid) {
        this.receiverUuid = receiverUuid;
    }
}
