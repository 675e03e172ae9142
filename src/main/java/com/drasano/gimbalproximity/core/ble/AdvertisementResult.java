/*
 * An immutable pairing of an advertisement with the source the filter assigned to it. Neither
 * value is checked for null, so a consumer may receive null for either.
 */
package com.drasano.gimbalproximity.core.ble;

/** An advertisement with the source AdvertisementFilter found for it. */
public final class AdvertisementResult {
    private final AdvertisementFilter.AdvertisementSource source;
    private final Advertisement advertisement;

    public AdvertisementResult(AdvertisementFilter.AdvertisementSource source, Advertisement advertisement) {
        this.source = source;
        this.advertisement = advertisement;
    }

    public AdvertisementFilter.AdvertisementSource getSource() {
        return source;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }
}
