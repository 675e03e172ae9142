/*
 * forwardSighting passes sightings to a composite resolver that is built with this broadcaster as
 * its sink. onTransmitterSighting takes a sighting with its transmitter, smooths the rssi, records
 * a visit and, when warranted, sends a local broadcast inside the app. One shared instance holds
 * the signal policy, whitelist and visit tracker, all read from ComponentRegistry when it is first
 * created.
 */
package com.drasano.gimbalproximity.core.sighting;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.logging.TraceLogger;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.registry.ComponentRegistry;
import com.drasano.gimbalproximity.core.sighting.resolver.CompositeResolver;
import com.drasano.gimbalproximity.core.sighting.resolver.RssiFilter;
import com.drasano.gimbalproximity.core.visit.VisitUpdate;
import com.drasano.gimbalproximity.core.visit.VisitTracker;

public class SightingBroadcaster implements SightingSink 
{

	private static SightingBroadcaster instance;
	private final static TraceLogger LOG = AppUtils.newTraceLogger(SightingBroadcaster.class.getName());
	/**
	 * These three are read from ComponentRegistry once, when the single instance is built, so the
	 * registry has to supply them before the first getInstance call.
	 */
	private final SignalPolicy signalPolicy = ComponentRegistry.getInstance().getSignalPolicy();
	private final TransmitterWhitelist transmitterWhitelist = ComponentRegistry.getInstance().getTransmitterWhitelist();
	private final VisitTracker visitTracker = ComponentRegistry.getInstance().getVisitTracker();
	
	/**
	 * Double-checked creation: the class lock is taken only while no instance exists yet.
	 */
	public static SightingBroadcaster getInstance()
	{
		if (instance == null)
		{
			synchronized(SightingBroadcaster.class) 
			{
				if (instance == null)
				{
					instance = new SightingBroadcaster();
				}
			}
		}
		return instance;
	}
	
	private final RssiFilter resolver;
	private SightingBroadcaster() 
	{
		super();
		// The resolver receives this broadcaster as its SightingSink.
		resolver = new CompositeResolver(this);
	}

	public synchronized void forwardSighting(Sighting sighting, String receiverId)
	{
		resolver.resolve(sighting, receiverId);
	}

	@Override
	public synchronized void onTransmitterSighting(Sighting sighting, TransmitterInternal transmitter) 
	{
		// The raw rssi is replaced by the policy's filtered value before the visit tracker and the
		// broadcast see it.
		sighting.setRssi(signalPolicy.filterRssi(sighting.getRssi(), transmitter.getIdentifier()));		
		boolean isWhitelisted = transmitterWhitelist.contains(transmitter.getIdentifier());
		// A visit is recorded for every sighting, whitelisted or not, and the returned update may
		// be null.
		VisitUpdate visitUpdate = visitTracker.recordSighting(transmitter, sighting.giveDate(), sighting.getRssi());
		// Broadcast when the transmitter is whitelisted or the visit update asks to notify. The
		// visit extra is added only when an update exists.
		if (isWhitelisted || (visitUpdate != null && visitUpdate.shouldNotify())) {
			Intent intent = new Intent("com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS");
			intent.putExtra("sighting", sighting);
			intent.putExtra("transmitter", transmitter);
			if (visitUpdate != null) {
			  intent.putExtra("internal_visit", visitUpdate);
			}
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ProximityContext.getInstance().getContext());
			broadcastManager.sendBroadcast(intent);
		}
	}
	
}
