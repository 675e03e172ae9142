/*
 * Resolves a sighting by trying four strategies in order until one reports it handled. One
 * PendingSightings and one TransmitterCache are created here and shared. The cache resolver and
 * the remote resolver use the same pending set, and the sensor payload resolver and the remote
 * resolver use the same transmitter cache.
 */
package com.drasano.gimbalproximity.core.sighting.resolver;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.datamask.PendingSightings;
import com.drasano.gimbalproximity.core.datamask.TransmitterCache;
import com.drasano.gimbalproximity.core.service.api.ProximityApiClient;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingSink;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class CompositeResolver implements RssiFilter {
	
	private static final Logger log = AppUtils
			.newLogger(CompositeResolver.class.getSimpleName());

	private PendingSightings pendingSightings;
	
	private TransmitterCache transmitterCache;
	
	private List<RssiFilter> strategies;
	
	public CompositeResolver(SightingSink sightingSink) {
		super();
		this.pendingSightings = new PendingSightings();
		this.transmitterCache = new TransmitterCache();
		
		// Order matters: an unexpired pending payload is absorbed first, then transmitter-type
		// service IDs and known transmitters are resolved locally. The remote call is reached only
		// when all of these decline.
		this.strategies = new ArrayList<>();
		strategies.add(new CacheResolver(pendingSightings));
		strategies.add(new ServiceIdResolver(sightingSink));
		strategies.add(new SensorPayloadResolver(sightingSink, transmitterCache));
		strategies.add(new RemoteResolver(sightingSink, transmitterCache, pendingSightings,ProximityApiClient.getInstance()));
	}
	
	@Override
	public final boolean resolve(Sighting sighting, String receiverId) {
		
		if (!CollectionUtils.isEmpty(strategies)) {
			
			// loop through strategies looking for one that returns true, meaning that the sighting
			// has been resolved
			for (RssiFilter resolutionStrategy : strategies) {
	
				if (resolutionStrategy.resolve(sighting, receiverId)) {
					return true;
				}
			}
		}
		
		// Reached when every strategy returned false.
		log.d("No resolver strategy resolved sighting [{}] with uuid [{}]", sighting, receiverId);
		return false;
	}

}
