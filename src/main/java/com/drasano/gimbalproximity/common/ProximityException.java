package com.drasano.gimbalproximity.common;

import com.ralrelix.proximity.ProximityError;

/** The Proximity API failure under the name the shared utilities use. */
public class ProximityException extends com.drasano.gimbalproximity.core.exception.ProximityException {
    public ProximityException(ProximityError error) {
        super(error);
    }
}
