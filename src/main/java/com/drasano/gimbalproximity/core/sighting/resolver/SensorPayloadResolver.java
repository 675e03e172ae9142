package com.drasano.gimbalproximity.core.sighting.resolver;

import com.ralrelix.logging.TraceLogger;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.datamask.DataMaskCache;
import com.drasano.gimbalproximity.core.datamask.IdentifierExtractor;
import com.drasano.gimbalproximity.core.datamask.TransmitterCache;
import com.drasano.gimbalproximity.core.datamask.TransmitterLookup;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingSink;

/**
 * Resolves a sighting whose payload identifies a known transmitter, unmasking temperature and
 * battery when a mask is stored for the transmitter's identifier, whatever the sensor bytes.
 */
public class SensorPayloadResolver implements RssiFilter {

	private static final TraceLogger log = AppUtils.newTraceLogger(SensorPayloadResolver.class.getSimpleName());
	
	private SightingSink sightingSink;
	
	private TransmitterCache transmitterCache;

	public SensorPayloadResolver(SightingSink sightingSink, TransmitterCache transmitterCache) {
		super();
		this.transmitterCache = transmitterCache;
		this.sightingSink = sightingSink;
	}
	
	@Override
	public final boolean resolve(Sighting sighting, String receiverId) {
		
	
		boolean result = false;
		
		String payload = sighting.getPayload();

		String identifier = IdentifierExtractor.getInstance().extract(payload);
		TransmitterInternal transmitter = TransmitterLookup.getInstance().find(identifier);
		
		// Unknown identifier: returns false so later strategies can try.
		if (transmitter == null) {
			return false;
		}
		
		byte[] mask = DataMaskCache.getInstance().getMask(identifier);
				
		// Needs two mask bytes and at least 38 payload characters so substring(34, 38) yields two
		// bytes.
		if (mask != null && mask.length >= 2 && payload != null && payload.length() >= 38) {
			// temperature and battery are XOR-masked in payload characters 34 to 38
			byte[] payloadBytes = AppUtils.hexToBytes(payload.substring(34, 38));
			byte payloadT = payloadBytes[0];
			byte payloadB = payloadBytes[1];
			byte maskT = mask[0];
			byte maskB = mask[1];
			byte tempByte = (byte) (payloadT ^ maskT);
			// Temperature is the unmasked byte read unsigned, offset by 70: 0x5A (90) gives 20.
			int t = (tempByte & 0xFF) - 70;
			// Battery is the top two bits of the unmasked byte, 0 to 3: 0xC0 gives 3, 0x40 gives
			// 1.
			int b = (payloadB ^ maskB) >> 6 & 3;
			
			sighting.setTemperature(t);
			sighting.setBatteryLevel(b);
			
			transmitter.setTemperature(t);
			transmitter.setBattery(b);
			
			sightingSink.onTransmitterSighting(sighting, transmitter);
			
			result = true;
			
		} else {
			
			// No mask or no masked fields in the payload, use the sighting's values as they are
			transmitter.setBattery(sighting.getBatteryLevel());
			transmitter.setTemperature(sighting.getTemperature());
			
			sightingSink.onTransmitterSighting(sighting, transmitter);
			
			result = true;
		}
			
		// Both branches deliver and return true, so a known transmitter always ends the strategy
		// chain.
		return result;
		
	}
	

}
