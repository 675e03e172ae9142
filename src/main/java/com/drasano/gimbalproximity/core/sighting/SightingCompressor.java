package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SightingCompressor
{
	private static final TraceLogger LOG = AppUtils.newTraceLogger(SightingCompressor.class.getName());
	static final private long sightingDelay = 10000L;

	// Returns the sighting if it is the first for its payload or comes more than
	// sightingDelay after the cached one, otherwise null.
	public final Sighting compress(Sighting sighting)
	{
		Sighting ret;
		String payload = sighting.getPayload();
		
		Sighting cached = cache.get(payload);
		if (cached != null)
		{
			long cachedTime = cached.giveDate().getTime();
			// Example: with a cached sighting at t=0 ms, a new one at 10000 ms is dropped and one
			// at 10001 ms is kept. A sighting with a null date is dropped.
			Date start = new Date(cachedTime + sightingDelay);
			Date end = sighting.giveDate();
			
			if(end != null && end.after(start))
			{
				ret = sighting;
				// The cache is refreshed only by kept sightings, so the window runs from the last
				// kept one.
				cache.put(sighting.getPayload(), ret);
			}
			else
			{
				ret = null;
			}

		}
		else
		{
			ret = sighting;
			cache.put(payload, ret);
		}
		return ret;
	}

	/**
	 * Entries are never removed, so there is one entry per distinct payload seen.
	 */
	private Map<String, Sighting> cache = new ConcurrentHashMap<String, Sighting>();

}
