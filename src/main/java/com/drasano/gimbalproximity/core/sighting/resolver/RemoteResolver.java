/*
 * Resolves a sighting through the remote API when its payload has no unexpired pending entry, and
 * holds the sighting as pending until a response arrives. Responses go through handleResponse,
 * which builds the transmitter, fills the TransmitterCache and DataMaskCache, and hands each
 * matching pending sighting to the SightingSink. With a credentials token the lookup takes two
 * calls, otherwise one.
 */
package com.drasano.gimbalproximity.core.sighting.resolver;

import com.ralrelix.logging.TraceLogger;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.datamask.DataMaskCache;
import com.drasano.gimbalproximity.core.datamask.IdentifierExtractor;
import com.drasano.gimbalproximity.core.datamask.PendingSightings;
import com.drasano.gimbalproximity.core.datamask.TransmitterCache;
import com.drasano.gimbalproximity.core.proximity.ProximityManager;
import com.drasano.gimbalproximity.core.service.api.ConfigurationApi;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingSink;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class RemoteResolver implements RssiFilter {

	private static final TraceLogger log = AppUtils.newTraceLogger(RemoteResolver.class.getSimpleName());

	ConfigurationApi client;

	private SightingSink sightingSink;
	
	private TransmitterCache transmitterCache;
	
	private PendingSightings pendingSightings;
	
	public RemoteResolver(SightingSink sightingSink, TransmitterCache transmitterCache, PendingSightings pendingSightings, ConfigurationApi client) {
		super();
		this.pendingSightings = pendingSightings;
		this.transmitterCache = transmitterCache;
		this.sightingSink = sightingSink;
		this.client = client;
	}
	
	@Override
	public final boolean resolve(Sighting sighting, String receiverId) {
		
		boolean result = true;
		
		// we have a sighting to resolve, check the pending cache
		if (pendingSightings.isExpired(sighting.getPayload())) {

			// Stored before the call so that handleResponse, which looks sightings up by payload,
			// can deliver it once the response arrives.
			pendingSightings.add(sighting);

			// call api
			ResolveTransmittersRequest request = new ResolveTransmittersRequest();
			request.setPayload(sighting.getPayload());
			request.setReceiverUuid(receiverId);
			request.setSighting(sighting);

			// With a token, resolveTransmitterUuids is called first and its response is handled,
			// then resolveTransmitterIds is sent with only the returned sighting. Without a token,
			// resolveTransmitters is sent directly. Both final steps use createCallback.
			if (StringUtils.hasText(ProximityManager.getInstance().getCredentials().getToken())) {

				client.resolveTransmitterUuids(request,
						new ResponseCallback() {
							@Override
							public void onSuccess(
									Object response) {

								// The untyped callback receives Object, so the response is cast
								// here. handleResponse runs for this first response as well as for
								// the second one.
								final ResolveTransmittersResponse resolveTransmittersResponse = (ResolveTransmittersResponse) response;

								handleResponse(resolveTransmittersResponse);

								Sighting sightingToVisit = resolveTransmittersResponse.getSighting();

								ResolveTransmittersRequest resolveRequest = new ResolveTransmittersRequest();
								resolveRequest
										.setSighting(sightingToVisit);

								client.resolveTransmitterIds(resolveRequest, createCallback());
							}

							@Override
							public void onError(
									int statusCode, String responseStr) {
								handleError(statusCode);

							}
						});
			} else {
				client.resolveTransmitters(request, this.createCallback());
			}

		} else {

			// pending entry for this payload has not expired
			return false;
		}
			
		// True as soon as a request is sent, before any response, so the composite stops here
		// while resolution continues asynchronously.
		return result;
		
	}

	/**
	 * Synchronized because responses arrive on callbacks and change the shared caches. Caches the
	 * transmitter under the response payload and every lookup key, its data mask under the
	 * transmitter's identifier, and delivers each matching pending sighting.
	 */
	private synchronized void handleResponse(ResolveTransmittersResponse response) {

		TransmitterInternal transmitter = new TransmitterInternal();
		transmitter.setIdentifier(response.getIdentifier());
		transmitter.setName(response.getName());
		transmitter.setOwnerId(response.getOwnerId());
		
		Sighting sighting = response.getSighting();
		// The transmitter is cached under the payload of the sighting carried in the response,
		// which need not be the one passed to resolve.
		transmitterCache.put(transmitter, sighting.getPayload());

		// Only the first data mask is stored, keyed by the identifier extracted from that payload.
		if (response.getDataMasks() != null && response.getDataMasks().size() > 0) {
			String dataMask = response.getDataMasks().get(0);
			DataMaskCache.getInstance().storeMask(dataMask, IdentifierExtractor.getInstance().extract(sighting.getPayload()));
		}
		
		Sighting pendingSighting = pendingSightings.get(sighting.getPayload());
		if (pendingSighting != null) {
			
			// Removed before delivery so this sighting leaves the pending set once it is handed
			// on.
			pendingSightings.remove(sighting.getPayload());
			sightingSink.onTransmitterSighting(pendingSighting, transmitter);
	
		} 
		
		// Each lookup key also maps to the transmitter, and a pending sighting under any key is
		// delivered the same way.
		if (!CollectionUtils.isEmpty(response.getLookupKeys())) {
			for (String payload : response.getLookupKeys()) {
				transmitterCache.put(transmitter, payload);
				Sighting sightingToVisit = pendingSightings.get(payload);
				if (sightingToVisit != null) {
					pendingSightings.remove(payload);
					sightingSink.onTransmitterSighting(sightingToVisit, transmitter);
				}
			}
		}
	}

	private synchronized void handleError(int statusCode) {
		// failures are not acted upon
	}
	
    /**
     * Typed callback shared by the no-token call and the second token step. Both outcomes go
     * through the synchronized handlers.
     */
    final ResponseCallback<ResolveTransmittersResponse> createCallback() {
        return (new ResponseCallback<ResolveTransmittersResponse>() {
           	public void onSuccess(ResolveTransmittersResponse response) {
        		handleResponse(response);
            }

            public void onError(int statusCode, String response) {
                handleError(statusCode);
            }
        });
    }

}
