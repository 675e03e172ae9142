/*
 * Starts a ModernScanner with an empty UUID filter and the shared sighting parser factory. Through
 * the support rule it delivers one advertisement carrying the Kirke payload at RSSI -58. It then
 * expects exactly one sighting with service id FEFD, the same payload and the same RSSI. Finally
 * it checks that changing one byte of an otherwise identical record makes the filter reject it.
 */
package com.drasano.gimbalproximity.core.ble;

import static org.junit.Assert.assertEquals;

import com.drasano.gimbalproximity.ProximityTestSupport;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ModernScannerTest {
    @Rule
    public final ProximityTestSupport support = new ProximityTestSupport();

    @Test
    public void advertisementOfCompany140WithAKnownServiceIdBecomesASighting() throws Exception {
        // A copy-on-write list lets the listener add entries from another thread while await reads
        // the size.
        final List<Sighting> sightings = new CopyOnWriteArrayList<>();
        ModernScanner scanner = new ModernScanner(new SightingListener(null) {
            @Override
            public void onSighting(Sighting sighting) {
                sightings.add(sighting);
            }
        }, new AdvertisementFilter(new UUID[0]), SightingParserFactory.getInstance(), support.app);
        scanner.start();

        support.receive(ProximityTestSupport.KIRKE_PAYLOAD, -58);
        // Polls for up to 5 s, running the main looper between checks.
        ProximityTestSupport.await(5000, () -> sightings.size() == 1);
        Sighting sighting = sightings.get(0);
        assertEquals("FEFD", sighting.getServiceId());
        assertEquals(ProximityTestSupport.KIRKE_PAYLOAD, sighting.getPayload());
        assertEquals(-58, sighting.getRssi());

        byte[] other = ProximityTestSupport.advertisement(ProximityTestSupport.KIRKE_PAYLOAD);
        // Only index 3 changes, with the payload left as it was, yet parse returns null for the
        // altered record.
        other[3] = 0x11;
        assertEquals(null, new AdvertisementFilter(new UUID[0]).parse(other));
        scanner.stop();
    }
}
