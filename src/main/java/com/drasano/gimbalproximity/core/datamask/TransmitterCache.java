package com.drasano.gimbalproximity.core.datamask;

import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Resolved transmitters of this process, keyed by the identifier part of their payloads. */
public class TransmitterCache {
    static final Map<String, TransmitterInternal> TRANSMITTERS = new ConcurrentHashMap<>();

    public void put(TransmitterInternal transmitter, String payload) {
        String id = IdentifierExtractor.getInstance().extract(payload);
        if (id != null && transmitter != null) {
            TRANSMITTERS.put(id, transmitter);
        }
    }
}
