/*
 * Answer to a resolve call, naming the transmitter behind a payload.
 */
package com.drasano.gimbalproximity.core.service.protocol;

import java.util.List;

import com.drasano.gimbalproximity.core.sighting.Sighting;

/** A resolved transmitter: its identity, data masks, the payloads it will send next, and the sighting asked about. */
public class ResolveTransmittersResponse {
    /**
     * The transmitter's identifier, as checked by TransmitterWhitelist.
     */
    private String identifier;
    private String name;
    private String ownerId;
    /**
     * Both lists come straight from the parsed answer and may be null when the server leaves them
     * out, so callers check before iterating.
     */
    private List<String> dataMasks;
    /**
     * Payloads the transmitter will send next, letting later sightings match without another
     * resolve call.
     */
    private List<String> lookupKeys;
    /**
     * The sighting this answer concerns, carried with it so the caller does not have to match
     * answers to sightings.
     */
    private Sighting sighting;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public List<String> getDataMasks() {
        return dataMasks;
    }

    public void setDataMasks(List<String> dataMasks) {
        this.dataMasks = dataMasks;
    }

    public List<String> getLookupKeys() {
        return lookupKeys;
    }

    public void setLookupKeys(List<String> lookupKeys) {
        this.lookupKeys = lookupKeys;
    }

    public Sighting getSighting() {
        return sighting;
    }

    public void setSighting(Sighting sighting) {
        this.sighting = sighting;
    }
}
