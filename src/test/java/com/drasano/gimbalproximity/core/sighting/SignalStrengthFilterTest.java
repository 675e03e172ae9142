/*
 * Checks that SignalStrengthFilter averages RSSI separately for each transmitter key, and that
 * ProximityOptions can change how many readings the average spans.
 */
package com.drasano.gimbalproximity.core.sighting;

import static org.junit.Assert.assertEquals;

import com.ralrelix.proximity.ProximityOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignalStrengthFilterTest {
    @Test
    public void rssiIsAveragedPerTransmitterOverTheOptionsWindow() {
        SignalStrengthFilter filter = new SignalStrengthFilter();
        filter.filterRssi(-60, "A");
        // (-60 + -62) / 2 = -61.
        assertEquals(-61, filter.filterRssi(-62, "A"));
        assertEquals(-61, filter.filterRssi(-10, "A"));
        // "B" keeps its own history, so its first reading comes back as it is.
        assertEquals(-90, filter.filterRssi(-90, "B"));

        ProximityOptions options = new ProximityOptions();
        options.setOption("sighting-options-signal-strength-key", 2);
        filter.setOptions(options);
        filter.filterRssi(-60, "A");
        filter.filterRssi(-70, "A");
        // With a window of 2, only -70 and -80 count: (-70 + -80) / 2 = -75, and -60 falls out.
        assertEquals(-75, filter.filterRssi(-80, "A"));
    }
}
