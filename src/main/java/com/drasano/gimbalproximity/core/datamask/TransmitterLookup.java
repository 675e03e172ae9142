package com.drasano.gimbalproximity.core.datamask;

import com.ralrelix.proximity.impl.TransmitterInternal;

/** Finds a transmitter that TransmitterCache holds. */
public final class TransmitterLookup {
    private static final TransmitterLookup INSTANCE = new TransmitterLookup();

    public static TransmitterLookup getInstance() {
        return INSTANCE;
    }

    /** Null when the identifier was never resolved. */
    public TransmitterInternal find(String identifier) {
        return identifier == null ? null : TransmitterCache.TRANSMITTERS.get(identifier);
    }
}
