package com.drasano.gimbalproximity.core.sighting.resolver;

import com.drasano.gimbalproximity.core.sighting.Sighting;

/** A way of finding a sighting's transmitter; true when this strategy took the sighting. */
public interface RssiFilter {
    boolean resolve(Sighting sighting, String receiverId);
}
