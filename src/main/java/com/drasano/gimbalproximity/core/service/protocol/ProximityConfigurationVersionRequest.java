package com.drasano.gimbalproximity.core.service.protocol;

/** Asks for a receiver's current configuration version. */
public class ProximityConfigurationVersionRequest {
    private String receiverUUID;

    public String getReceiverUUID() {
        return receiverUUID;
    }

    public void setReceiverUUID(String receiverUUID) {
        this.receiverUUID = receiverUUID;
    }
}
