/*
 * Configuration answer for a receiver.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/** A receiver configuration: the sightings upload interval in seconds. */
public class ProximityGetConfigurationResponse {
    /**
     * Boxed, so it is null when the answer has no interval; unboxing it then throws
     * NullPointerException.
     */
    private Integer sightingsUploadInterval;
    /**
     * The version this configuration belongs to.
     */
    private String version;

    public Integer getSightingsUploadInterval() {
        return sightingsUploadInterval;
    }

    public void setSightingsUploadInterval(Integer sightingsUploadInterval) {
        this.sightingsUploadInterval = sightingsUploadInterval;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
