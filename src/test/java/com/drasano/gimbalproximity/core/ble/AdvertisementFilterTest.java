/*
 * Checks how AdvertisementFilter.parse classifies raw records. With an empty filter, a short-id
 * record is GIMBAL. The same payload behind a 128-bit service UUID is recognised only when that
 * UUID is configured. A truncated record parses to UNKNOWN rather than null.
 */
package com.drasano.gimbalproximity.core.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drasano.gimbalproximity.ProximityTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementFilterTest {
    private static final UUID SERVICE = UUID.fromString("0000fefd-0000-1000-8000-00805f9b34fb");

    @Test
    public void onlyConfiguredLongIdsAndKnownShortIdsAreTransmittersAndBrokenRecordsAreUnknown() {
        byte[] shortId = ProximityTestSupport.advertisement(ProximityTestSupport.KIRKE_PAYLOAD);
        // The long record replaces the short record's first 4 bytes with an 18-byte prefix: 2
        // header bytes, then the UUID's 16 bytes, least significant first. Copying shortId.length
        // - 4 bytes to offset 18 ends at shortId.length + 14, exactly the array's length.
        byte[] longId = new byte[shortId.length + 14];
        longId[0] = 17;
        longId[1] = 7;
        for (int i = 0; i < 8; i++) {
            longId[2 + i] = (byte) (SERVICE.getLeastSignificantBits() >>> (8 * i));
            longId[10 + i] = (byte) (SERVICE.getMostSignificantBits() >>> (8 * i));
        }
        System.arraycopy(shortId, 4, longId, 18, shortId.length - 4);
        // Keeps only the first 12 bytes of the short record.
        byte[] truncated = java.util.Arrays.copyOf(shortId, 12);

        assertEquals(AdvertisementFilter.AdvertisementSource.GIMBAL, new AdvertisementFilter(new UUID[0]).parse(shortId).getSource());
        assertNull(new AdvertisementFilter(new UUID[0]).parse(longId));
        assertEquals(AdvertisementFilter.AdvertisementSource.GIMBAL, new AdvertisementFilter(new UUID[] {SERVICE}).parse(longId).getSource());
        assertEquals(AdvertisementFilter.AdvertisementSource.UNKNOWN, new AdvertisementFilter(new UUID[0]).parse(truncated).getSource());
    }
}
