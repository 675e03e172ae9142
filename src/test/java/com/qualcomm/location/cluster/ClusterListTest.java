/*
 * Feeds timed fixes into ClusterList and checks that nearby fixes group into places and that each
 * place's visits break at a long gap or a stay elsewhere.
 */
package com.qualcomm.location.cluster;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ClusterListTest {
    private final List<ControlGroup> fixes = new ArrayList<>();

    /**
     * Minutes become seconds; every fix carries offset 3600, which the first visit's start keeps.
     */
    private void at(double lat, double lon, int minute) {
        fixes.add(new ControlGroup(new GeoCoordinate(lat, lon), new TimeStamp(minute * 60, 3600)));
    }

    @Test
    public void nearbyFixesMakeAPlaceAndLongGapsOrOtherPlacesSplitItsVisits() {
        at(50.0000, 8.0000, 0);
        at(50.0009, 8.0000, 30);   // 100 m away: same place
        at(50.0000, 8.0000, 60);
        at(50.0100, 8.0000, 90);   // 1.1 km away, once: passing through, no place
        at(50.0000, 8.0000, 120);  // back: a second visit
        at(50.0000, 8.0000, 360);  // four hours later: a third visit
        at(50.0000, 8.0000, 390);
        at(50.0030, 8.0000, 400);  // 330 m away: a second place
        at(50.0030, 8.0000, 430);
        ClusterList places = new ClusterList();
        places.addLocations(fixes.iterator());

        assertEquals(2, places.size());
        Cluster home = places.get(0);
        assertEquals(6, home.count());
        // Home holds five fixes at 50.0000 and one at 50.0009, so the mean latitude is 50 + 0.0009
        // / 6 = 50.00015.
        assertEquals(50.00015, home.center().latitude().degrees(), 1e-9);
        assertEquals(50.0009, home.bounds().top().degrees(), 0);
        List<int[]> visits = new ArrayList<>();
        for (ToggleSwitch t : home.toggles()) visits.add(new int[] {t.start().seconds() / 60, t.end().seconds() / 60});
        // Start and end seconds are turned back into minutes, so a single-fix visit reads as
        // 120-120.
        assertEquals("[0-60, 120-120, 360-390]", text(visits));
        assertEquals(3600, home.toggles().iterator().next().start().offset());
        assertEquals(2, places.get(1).count());
    }

    private static String text(List<int[]> visits) {
        StringBuilder b = new StringBuilder("[");
        // The separator is added only once the buffer holds more than the opening bracket.
        for (int[] v : visits) b.append(b.length() > 1 ? ", " : "").append(v[0]).append('-').append(v[1]);
        return b.append(']').toString();
    }
}
