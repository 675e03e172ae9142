package com.drasano.gimbalproximity.core.ble;

/**
 * Short (16-bit) service ids of the supported transmitters, as hex in on-air byte order: beacons
 * whose payload the server resolves, transmitters whose payload is their id, and URL transmitters.
 */
public final class ServiceTypes {
    public static final String BEACON = "FEFD";
    public static final String TRANSMITTER = "FEFE";
    public static final String URL_TRANSMITTER = "FEFC";

    public static final byte[][] SHORT_SERVICE_IDS = {
            {(byte) 0xFE, (byte) 0xFD}, {(byte) 0xFE, (byte) 0xFE}, {(byte) 0xFE, (byte) 0xFC}};

    private ServiceTypes() {
    }
}
