/*
 * Pairs a receiver uuid with one configuration version. The getConfiguration call takes these as
 * two separate strings rather than this object.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/** Asks for one configuration version of a receiver. */
public class ProximityGetConfigurationRequest {
    private String receiverUUID;
    private String version;

    public String getReceiverUUID() {
        return receiverUUID;
    }

    public void setReceiverUUID(String receiverUUID) {
        this.receiverUUID = receiverUUID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
