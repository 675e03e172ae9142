package com.drasano.gimbalproximity.core.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/** Service id helpers. */
public final class ServiceUuids {
    private ServiceUuids() {
    }

    /** A 16-byte service id (sent least significant byte first) as a UUID; null for other lengths. */
    public static UUID extractUuid(byte[] serviceId) {
        if (serviceId == null || serviceId.length != 16) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(serviceId).order(ByteOrder.LITTLE_ENDIAN);
        long low = buffer.getLong();
        long high = buffer.getLong();
        return new UUID(high, low);
    }

    /** The id without dashes, braces or spaces. */
    public static String strip(String serviceId) {
        return serviceId == null ? null : serviceId.replaceAll("[-{}<> ]", "");
    }
}
