package com.zalsavo.faar.service.place.sighting.visit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The visits going on: the id of each organization place the user is at, with the arrival time,
 * kept in preferences.
 */
public class VisitStore {
	private final SharedPreferences prefs;

	public VisitStore(Context context) {
		prefs = context.getSharedPreferences("com.zalsavo.faar.visits", Context.MODE_PRIVATE);
	}

	public final synchronized Map<Long, Long> getVisits() {
		Map<Long, Long> visits = new HashMap<Long, Long>();
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			visits.put(Long.valueOf(e.getKey()), (Long) e.getValue());
		}
		return visits;
	}

	public final synchronized void put(Long placeId, long arrival) {
		prefs.edit().putLong(String.valueOf(placeId), arrival).commit();
	}

	public final synchronized void remove(Long placeId) {
		prefs.edit().remove(String.valueOf(placeId)).commit();
	}

	public final synchronized void clear() {
		prefs.edit().clear().commit();
	}
}
