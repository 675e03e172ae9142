package com.drasano.gimbalproximity.core.datamask;

/**
 * The part of a payload that names the transmitter: the type byte and the 16-byte id (34 hex
 * characters), without the sensor bytes that follow. Shorter payloads are ids as they are.
 */
public final class IdentifierExtractor {
    private static final IdentifierExtractor INSTANCE = new IdentifierExtractor();

    public static IdentifierExtractor getInstance() {
        return INSTANCE;
    }

    public String extract(String payload) {
        if (payload == null) {
            return null;
        }
        String upper = payload.toUpperCase();
        return upper.length() > 34 ? upper.substring(0, 34) : upper;
    }
}
