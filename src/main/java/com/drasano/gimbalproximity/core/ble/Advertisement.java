/*
 * Parses a raw advertisement record into a service id and a manufacturer block, throwing
 * AdvertisementException as soon as a structure runs out of range or a byte is not an allowed
 * value. The constructor walks two length-prefixed structures in order, reading each length with
 * readLength and checking each type byte with checkAllowed, so every offset depends on the length
 * read before it. An instance that is built has both fields set, because every other path throws.
 */
package com.drasano.gimbalproximity.core.ble;

import com.drasano.gimbalproximity.core.errors.AdvertisementException;
import com.drasano.gimbalproximity.core.errors.ErrorCode;

import java.util.Arrays;

/**
 * Specifies the way a BLE beacon will broadcast.
 * This class represents the data in a transmitter advertisement
 * advertisement must have a service uuid and manufacturer specific data
 * to verify the transmitter
 */
public final class Advertisement {
    private static final byte[] expectedMarker = new byte[]{(byte) 255};
    /**
     * Allowed values for the byte at index 1, which is checked before the service id length is
     * looked at.
     */
    private static final byte[] expectedHeader = new byte[]{(byte) 3, (byte) 7};

    private ManufacturerData manufacturerData;
    private byte[] serviceId;

    public Advertisement(byte[] advertisementData) {
        if (advertisementData != null && advertisementData.length != 0) {
            byte len;
            byte lengthOffset;
            byte markerOffset;
            byte dataOffset;

            len = readLength(advertisementData, (byte) 0);
            // The header is checked before the length branch, so a record with a usable length but
            // a different header byte is rejected as NON_QC rather than INVALID.
            checkAllowed(advertisementData, (byte) 1, expectedHeader);

            // readLength has already subtracted one, so only a first length byte of 3 (a 2-byte
            // id) or 17 (a 16-byte id) gets through; any other value is treated as a non-matching
            // record.
            if (len == 2 || len == 16) {
                serviceId = Arrays.copyOfRange(advertisementData, 2, len + 2);
                // Example with a first byte of 3: len is 2, serviceId is bytes 2 and 3, the second
                // length is at index 4, the marker is at 5, and the manufacturer bytes start at 6.
                lengthOffset = (byte) (len + 2);
                markerOffset = (byte) (lengthOffset + 1);
                len = readLength(advertisementData, lengthOffset);
                dataOffset = (byte) (markerOffset + 1);

                checkAllowed(advertisementData, markerOffset, expectedMarker);

                // A manufacturer block shorter than the two-byte id is invalid; a second length
                // byte of 5 gives len 4, which passes.
                if (len < 2) {
                    throw new AdvertisementException(ErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
                } else {
                    manufacturerData = new ManufacturerData();
                    // These copies stay inside the array, because readLength required the array to
                    // be longer than lengthOffset plus the raw length, which equals dataOffset
                    // plus len. With offset 4 and raw length 5 the array has at least 10 bytes,
                    // and the block spans indexes 6 to 9.
                    manufacturerData.setExtraData(Arrays.copyOfRange(advertisementData, dataOffset, dataOffset + len));
                    manufacturerData.setId(Arrays.copyOfRange(advertisementData, dataOffset, dataOffset + 2));
                    manufacturerData.setData(Arrays.copyOfRange(advertisementData, dataOffset + 2, len + dataOffset));
                }
            } else {
                throw new AdvertisementException(ErrorCode.PROXIMITY_INTERNAL_BLE_ADV_NON_QC);
            }

        } else {
            throw new AdvertisementException(ErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
        }
    }

    // Reads the length byte at start and returns it minus one
    private static byte readLength(byte[] advertisementData, byte start) {

        byte length = 0;
        if (advertisementData != null && start < advertisementData.length && start >= 0) {
            final int unsignedLength = advertisementData[start] & 0xFF;
            length = (byte) unsignedLength;
            // This rejects a structure that would run past the end of the array, checked with the
            // unsigned length. A length byte of 0 comes out negative and then fails the later
            // checks.
            if (advertisementData.length <= (start + unsignedLength)) {
                throw new AdvertisementException(ErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
            } else {
                length--;
            }
        } else {
            throw new AdvertisementException(ErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
        }

        return length;
    }

    // Checks that the byte at start is one of the allowed values
    private static byte checkAllowed(byte[] advertisementData, byte start, byte[] allowed) {
        final byte expected;
        if (advertisementData != null && start < advertisementData.length && start >= 0) {
            final int unsignedLength = advertisementData[start] & 0xFF;
            byte value = (byte) unsignedLength;
            byte[] arr = allowed;
            int len = allowed.length;
            int i = 0;

            while (true) {
                if (i >= len) {
                    throw new AdvertisementException(ErrorCode.PROXIMITY_INTERNAL_BLE_ADV_NON_QC);
                }

                byte item = arr[i];
                if (value == item) {
                    expected = item;
                    break;
                }

                ++i;
            }
        } else {
            throw new AdvertisementException(ErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
        }

        return expected;
    }

    public final byte[] getServiceId() {
        return serviceId;
    }

    public final ManufacturerData getManufacturerData() {
        return manufacturerData;
    }

    @Override public final String toString() {
        return String.format("AdvertisementData:[serviceId:%s], [manufacturerSpecificData: %s", com.fenrirel.util.AppUtils.toHexString(serviceId),
                manufacturerData.toString());
    }
}
