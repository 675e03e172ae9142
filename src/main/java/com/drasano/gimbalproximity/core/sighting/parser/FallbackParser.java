package com.drasano.gimbalproximity.core.sighting.parser;

import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.ble.Advertisement;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingFactory;

import java.util.Date;

/**
 * Builds a sighting from any advertisement: service id and payload as hex, signal strength and the
 * time of reception. Sensor values are left empty for the resolvers to fill.
 */
public class FallbackParser implements SightingFactory {
    @Override
    public Sighting parse(Advertisement advertisement, int rssi) {
        Sighting sighting = new Sighting();
        sighting.setServiceId(AppUtils.toHexString(advertisement.getServiceId()));
        sighting.setPayload(AppUtils.toHexString(advertisement.getManufacturerData().getData()));
        sighting.setRssi(rssi);
        sighting.setDate(new Date());
        return sighting;
    }
}
