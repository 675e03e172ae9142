/*
 * Answer to getConfigurationVersion: the receiver's current configuration version in mbrVersion,
 * plus the receiver uuid it belongs to.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/** A receiver's current configuration version. */
public class ProximityGetConfiguratonVersionResponse {
    private String mbrVersion;
    private String receiverUUID;

    public String getMbrVersion() {
        return mbrVersion;
    }

    public void setMbrVersion(String mbrVersion) {
        this.mbrVersion = mbrVersion;
    }

    public String getReceiverUUID() {
        return receiverUUID;
    }

    public void setReceiverUUID(String receiverUUID) {
        this.receiverUUID = receiverUUID;
    }
}
