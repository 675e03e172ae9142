/*
 * Request for a resolve call: the payload hex of a sighting, the receiver asking, and the Sighting
 * itself.
 */
package com.drasano.gimbalproximity.core.service.protocol;

import com.drasano.gimbalproximity.core.sighting.Sighting;

/** A payload to resolve for a receiver, with the sighting it came from. */
public class ResolveTransmittersRequest {
    /**
     * The sighting's payload text.
     */
    private String payload;
    private String receiverUuid;
    /**
     * The response type also has a sighting field, so an answer can carry the sighting it concerns
     * back to the caller.
     */
    private Sighting sighting;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getReceiverUuid() {
        return receiverUuid;
    }

    public void setReceiverUuid(String receiverUuid) {
        this.receiverUuid = receiverUuid;
    }

    public Sighting getSighting() {
        return sighting;
    }

    public void setSighting(Sighting sighting) {
        this.sighting = sighting;
    }
}
