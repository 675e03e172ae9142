package com.drasano.gimbalproximity.core.ble;

import com.drasano.gimbalproximity.core.errors.AdvertisementException;

import java.util.Arrays;
import java.util.UUID;

/**
 * Filter out advertisement data
 *
 * @see com.drasano.gimbalproximity.core.ble.Advertisement
 * @see com.drasano.gimbalproximity.core.ble.AdvertisementResult
 * @see com.drasano.gimbalproximity.core.ble.AdvertisementFilter.AdvertisementSource
 */
public final class AdvertisementFilter {
    // Currently supported service uuids
    private final UUID[] uuids;

    /**
     * The array is stored as given. A null array makes every advertisement fail the source check.
     */
    public AdvertisementFilter(UUID[] uuids) {
        this.uuids = uuids;
    }

    /**
     * Used to determine whether to return a result for an advertisement
     * based on its source
     *
     * @see com.drasano.gimbalproximity.core.ble.AdvertisementFilter.AdvertisementSource
     */
    public enum AdvertisementSource {
        GIMBAL,
        UNKNOWN
    }

    /**
     * Parse advertisement data into an <b>AdvertisementResult</b> object
     * for processing
     *
     * @param advertisementData Byte array object
     * @return <b>AdvertisementResult</b>, or null if the source is not recognized
     * @see AdvertisementResult
     */
    public final AdvertisementResult parse(byte[] advertisementData) {
        // There are three outcomes. A recognized source gives GIMBAL. A parse failure gives
        // UNKNOWN with a null advertisement. A parsed but unrecognized source gives null, so
        // callers must check for null.
        try {
            final Advertisement advertisement = new Advertisement(advertisementData);
            final boolean isSource = isSourceValid(advertisement);
            if (isSource) {
                return new AdvertisementResult(AdvertisementSource.GIMBAL, advertisement);
            }
        } catch (AdvertisementException ignore) {
            return new AdvertisementResult(AdvertisementSource.UNKNOWN, null);
        }

        return null;
    }

    /**
     * Check the advertisements are valid
     *
     * @param advertisementData <b>AdvertisementData</b>
     * @return true if advertisement is valid
     * @see ServiceUuids
     * @see ServiceTypes
     */
    private boolean isSourceValid(final Advertisement advertisementData) {
        final boolean isValid;

        // Is roughly two stages. First to see if it is in the advertisement data service uuids list
        // If not then we check if it is a event type
        if (uuids == null || advertisementData.getServiceId() == null) {
            isValid = false;
        } else {
            // Check UUID first
            final byte[] bytes = advertisementData.getServiceId();
            final UUID uuid = ServiceUuids.extractUuid(bytes);

            // If null might be a short UUID type
            // only check first 2 bytes
            if (uuid == null) {
                boolean matches = false;
                for (byte[] serviceType : ServiceTypes.SHORT_SERVICE_IDS) {
                    // Advertisement only produces service ids of 2 or 16 bytes, so indexes 0 and 1
                    // always exist. Short ids are matched against SHORT_SERVICE_IDS, not against
                    // the configured uuids.
                    if (bytes[0] == serviceType[0] && bytes[1] == serviceType[1]) {
                        matches = true;
                        break;
                    }
                }
                isValid = matches;
            } else {
                // A full UUID is accepted only if it appears in the list passed to the
                // constructor.
                isValid = Arrays.asList(uuids).contains(uuid);
            }
        }

        return isValid;
    }
}
