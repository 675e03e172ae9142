/*
 * Resolves a sighting whose service ID equals the transmitter service type. It builds a
 * transmitter straight from the sighting and hands both to the SightingSink, with no cache or
 * remote lookup.
 */
package com.drasano.gimbalproximity.core.sighting.resolver;

import com.ralrelix.logging.TraceLogger;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.ble.ServiceTypes;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingSink;

public class ServiceIdResolver implements RssiFilter {

	private static final TraceLogger log = AppUtils.newTraceLogger(ServiceIdResolver.class.getSimpleName());
	
	private SightingSink sightingSink;
	
	public ServiceIdResolver(SightingSink sightingSink) {
		super();
		this.sightingSink = sightingSink;
	}
	
	@Override
	public final boolean resolve(Sighting sighting, String receiverId) {
		
		boolean result = false;
		
		// Calling equalsIgnoreCase on the constant keeps a null service ID from throwing; the
		// check simply fails to match.
		if (AppUtils.removeFormatting(ServiceTypes.TRANSMITTER).equalsIgnoreCase(sighting.getServiceId())) {
			
			TransmitterInternal transmitter = new TransmitterInternal();
			
			transmitter.setBattery(sighting.getBatteryLevel());
			// The raw payload becomes the identifier, and no name or owner is set.
			transmitter.setIdentifier(sighting.getPayload());
			transmitter.setTemperature(sighting.getTemperature());
							
			sightingSink.onTransmitterSighting(sighting, transmitter);
				
			result = true;
		}
	
		return result;
		
	}
	

}
