/*
 * Feeds sightings to a CompositeResolver whose sink records each delivered transmitter as "name
 * temperature battery". The first sighting of the known payload is resolved through the server and
 * delivered without temperature or battery. Later sightings of the same payload are delivered with
 * the values that the resolved data mask unmasks from each reading. A second, different payload is
 * sent between the first and the wait.
 */
package com.drasano.gimbalproximity.core.sighting.resolver;

import static org.junit.Assert.assertEquals;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.drasano.gimbalproximity.ProximityTestSupport;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingSink;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CompositeResolverTest {
    @Rule
    public final ProximityTestSupport support = new ProximityTestSupport();
    private final List<String> delivered = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        support.startRegistered();
    }

    @Test
    public void serverResolvesAPayloadOnceAndItsDataMaskUnmasksEachReadingsTemperatureAndBattery() throws Exception {
        CompositeResolver resolver = new CompositeResolver(new SightingSink() {
            @Override
            public void onTransmitterSighting(Sighting sighting, TransmitterInternal t) {
                delivered.add(t.getName() + " " + t.getTemperature() + " " + t.getBattery());
            }
        });
        // The receiver id passed to resolve is the store's UUID.
        String receiver = new ProximityStore(support.app).getUuid();

        resolver.resolve(sighting(ProximityTestSupport.KIRKE_PAYLOAD), receiver);
        resolver.resolve(sighting("01" + "00000000000000000000000000000000" + "0000"), receiver);
        // Waits for the first delivery before more sightings of the same payload, so those can use
        // what the first resolution returned.
        ProximityTestSupport.await(10000, () -> delivered.size() == 1);
        resolver.resolve(sighting(ProximityTestSupport.KIRKE_PAYLOAD), receiver);
        // Keeps the first 34 characters of the payload and swaps the rest. The expected output
        // shows the same name with different temperature and battery, 26 and 2.
        resolver.resolve(sighting(ProximityTestSupport.KIRKE_PAYLOAD.substring(0, 34) + "C543"), receiver);

        // The last two resolve calls are not awaited, so their deliveries must happen before
        // resolve returns for this list to match.
        assertEquals("[Vor Frue Kirke null null, Vor Frue Kirke 21 3, Vor Frue Kirke 26 2]", delivered.toString());
    }

    /**
     * Gives each sighting a fixed RSSI of -60 and the current time.
     */
    private static Sighting sighting(String payload) {
        Sighting s = new Sighting();
        s.setServiceId("FEFD");
        s.setPayload(payload);
        s.setRssi(-60);
        s.setDate(new java.util.Date());
        return s;
    }
}
