/*
 * Collects incoming sightings, stamps them with location, buffers them for upload and forwards
 * each one to the shared SightingBroadcaster. onSighting hands buffering to a private executor,
 * where the compressor drops repeats of a payload that come too soon; forwarding happens at once
 * on the caller's thread. uploadSightings posts cloned copies of the buffer. Location start and
 * stop events, a local session-data delete broadcast, and dispose, which stops the executor and
 * unregisters the receiver, make up the rest of its lifecycle.
 */
package com.drasano.gimbalproximity.core.sighting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.executor.ExecutorFactory;
import com.drasano.gimbalproximity.core.location.LocationClientFacade;
import com.drasano.gimbalproximity.core.location.LocationClientProvider;
import com.drasano.gimbalproximity.core.location.LocationFix;
import com.drasano.gimbalproximity.core.location.googleplayservices.LocationUpdateListener;
import com.drasano.gimbalproximity.core.service.api.ConfigurationApi;
import com.drasano.gimbalproximity.core.service.protocol.EmptyResponse;
import com.drasano.gimbalproximity.core.service.protocol.PostSightingsRequest;
import com.drasano.gimbalproximity.core.storage.SightingBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class SightingFacadeImpl extends BroadcastReceiver implements LocationUpdateListener, SightingFilter
{
	private final static TraceLogger LOG = AppUtils.newTraceLogger(SightingFacadeImpl.class.getName());
	private final static Logger ERROR_LOG = AppUtils.newLogger(SightingFacadeImpl.class.getName());

	public SightingFacadeImpl(ConfigurationApi sightingService, ProximityStore registrationStore, Context context, LocationClientFacade locationClient)
	{
		this.sightingService = sightingService;
		this.registrationStore = registrationStore;

		this.locationClient = locationClient;

		sightingBuffer = new SightingBuffer<Sighting>(new SightingBufferAdapter());
		pendingSightings = new ArrayList<Sighting>();
		sightingCompressor = new SightingCompressor();
		// broadcastManager is always null in a new object, so every instance registers itself here
		// for the session-data delete action, and dispose undoes that registration.
		if (broadcastManager == null)
    {
      broadcastManager = LocalBroadcastManager.getInstance(ProximityContext.getInstance().getContext());
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA");
      broadcastManager.registerReceiver(this, filter);
    }

		// The location listener is set on the provider's client for the context, which need not be
		// the locationClient argument used for last-known locations.
		LocationClientFacade lcf = LocationClientProvider.getClient(context);
		if (lcf != null)
		{
			lcf.setLocationUpdateListener(this);
		}

		// Each facade gets its own executor from createExecutor, and dispose shuts it down.
		this.executor = ExecutorFactory.createExecutor();
	}

	public final void setListener(SightingsUploadJob listener)
	{
		this.listener = listener;
	}

	@Override
	public final void onSighting(final Sighting sighting)
	{
		// Sightings without a payload are ignored entirely: they are neither buffered nor
		// forwarded.
		if (sighting == null || sighting.getPayload() == null)
		{
			return;
		}

		LocationClientFacade lcf = locationClient;
		if (lcf != null)
		{
			// The last known location is applied now. During a location update the sighting is
			// also queued, so onStopUpdate can overwrite these values with the new fix.
			adjust(sighting, lcf.getLastKnownLocation());
		}

		if (isCollecting)
		{
			pendingSightings.add(sighting);
		}

		// After dispose the executor is null, so sightings are no longer buffered but are still
		// forwarded below.
		if (executor != null && !executor.isShutdown())
		{
			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					addSighting(sighting);
				}
			});
		}
		// A fresh ProximityStore is built for each sighting to read the current receiver UUID.
		// Forwarding does not pass through the compressor.
		ProximityStore dataStorage = new ProximityStore(ProximityContext.getInstance().getContext());
		SightingBroadcaster.getInstance().forwardSighting(sighting, dataStorage.getReceiverUuid());
	}

	@Override
	public final long getSightingCount()
	{
		return sightingBuffer.getCount();
	}

	@Override
	public final synchronized void uploadSightings(final ResponseCallback<Void> callback)
	{
		// minSightingCount is 1, so any non-empty buffer is uploaded; an empty one succeeds at once.
		if (sightingBuffer.size() >= minSightingCount)
		{
			// This snapshot is taken at call time, and its size later decides how many entries the
			// success path clears.
			final List<Sighting> sightings = sightingBuffer.getAll();

			final PostSightingsRequest request = new PostSightingsRequest();

			List<Sighting> sightingsList = new ArrayList<Sighting>();
			Iterator<Sighting> iterator = sightings.iterator();
			while (iterator.hasNext())
			{
				Sighting sighting = iterator.next();
				// The request carries clones rather than the buffered objects themselves.
				sightingsList.add(sighting.clone());
			}

			request.setSightings(sightingsList);
			// The receiver UUID comes from the registration store given to the constructor, not
			// from the per-sighting store used in onSighting.
			request.setReceiverUuid(registrationStore.getReceiverUuid());

			final ResponseCallback localCallback = new ResponseCallback<EmptyResponse>()
			{
				@Override
				public void onSuccess(EmptyResponse response)
				{
					// The posted sightings are removed only after a successful post, and those
					// buffered meanwhile stay. On failure the sightings stay for the next upload.
					clearBuffer(sightings.size());
					callback.onSuccess(null);
				}

				@Override
				public void onError(int errorCode, String errorString)
				{
					// Failures are written to the error logger before the caller's callback hears
					// about them.
					reportUploadFailure(errorCode, errorString);
					callback.onError(errorCode, errorString);
				}
			};

			sightingService.postSightings(request, localCallback);
		}
		else
		{
			callback.onSuccess(null);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the session-data delete action is acted on, and it empties the buffer outright,
		// including sightings not yet uploaded.
		if ("com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA".equals(intent.getAction()))
		{
			sightingBuffer.deleteAll();
		}
	}

	public final void dispose()
	{
		if (broadcastManager != null)
		{
			broadcastManager.unregisterReceiver(this);
		}

		// shutdownNow discards addSighting tasks that have not started yet, and the null field
		// makes later onSighting calls skip buffering.
		if (executor != null && !executor.isShutdown())
		{
			executor.shutdownNow();
			executor = null;
		}
	}

	@Override
	public void onStartUpdate()
	{
		// While this is true, onSighting queues sightings so the coming fix can be applied to
		// them.
		isCollecting = true;
	}

	@Override
	public void onStopUpdate(LocationFix fix)
	{
		// A null fix leaves the pending sightings with their last-known location; the queue is
		// emptied either way.
		isCollecting = false;
		Iterator<Sighting> iterator = pendingSightings.iterator();

		while (iterator.hasNext())
		{
			Sighting sighting = iterator.next();
			adjust(sighting, fix);
		}

		pendingSightings.clear();
	}

	final void addSighting(Sighting sighting)
	{
		// Example: sightings of one payload at 0 s, 4 s and 12 s keep the first and the third. The
		// 4 s one falls inside the ten-second window after the cached 0 s sighting.
		Sighting compressed = sightingCompressor.compress(sighting);
		if (compressed != null)
		{
			sightingBuffer.add(sighting);
		}
	}

	final void clearBuffer(int count)
	{
		sightingBuffer.clear(count);
	}

	static void reportUploadFailure(int errorCode, String errorString)
	{
		ERROR_LOG.d("Sightings upload failure:[" + errorCode + "/" + errorString + "]");
	}

	/**
	 * Coordinates, accuracy and fix time are stored as strings, and a null fix leaves the sighting
	 * unchanged.
	 */
	private static void adjust(Sighting sighting, LocationFix fix)
	{
		if (fix != null)
		{
			sighting.setLatitude(Double.toString(fix.getLatitude()));
			sighting.setLongitude(Double.toString(fix.getLongitude()));
			sighting.setAccuracy(Float.toString(fix.getAccuracy()));
			sighting.setFix_time(Long.toString(fix.getFixTime()));
		}
	}

	private int minSightingCount = 1;
	private boolean isCollecting = false;
	private ConfigurationApi sightingService;
	private ProximityStore registrationStore;
	private LocationClientFacade locationClient;
	private SightingBuffer<Sighting> sightingBuffer;
	/**
	 * Used by onSighting and onStopUpdate; holds the sightings seen between a location update's
	 * start and its stop.
	 */
	private List<Sighting> pendingSightings;
	private SightingCompressor sightingCompressor;
	private SightingsUploadJob listener;
	private LocalBroadcastManager broadcastManager;
	private ExecutorService executor;
}
