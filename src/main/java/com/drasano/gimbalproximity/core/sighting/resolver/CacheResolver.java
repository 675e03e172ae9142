/*
 * Absorbs a sighting while its payload has an unexpired pending entry, adding it to the
 * PendingSightings it was given. CompositeResolver passes the same instance to RemoteResolver.
 */
package com.drasano.gimbalproximity.core.sighting.resolver;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.datamask.PendingSightings;
import com.drasano.gimbalproximity.core.sighting.Sighting;

public class CacheResolver implements RssiFilter {

	private static final TraceLogger log = AppUtils.newTraceLogger(CacheResolver.class.getName());
	
	private PendingSightings pendingSightings;
	
	public CacheResolver(PendingSightings pendingSightings) {
		super();
		this.pendingSightings = pendingSightings;
	}
	
	@Override
	public final boolean resolve(Sighting sighting, String receiverId) {
		
		/*
		 * While the pending entry has not expired the sighting is only stored in the pending sightings
		 */
		
		boolean result = false;
		
		if (!pendingSightings.isExpired(sighting.getPayload())) {
			
			pendingSightings.add(sighting);
			result = true;
		}
		
		// False means the pending entry has expired, so the sighting is left for the later
		// strategies.
		return result;
		
	}

}
