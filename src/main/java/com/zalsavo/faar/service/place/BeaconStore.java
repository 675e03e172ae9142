package com.zalsavo.faar.service.place;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The beacons seen lately (address and time of the last sighting), kept in preferences.
 */
public class BeaconStore {
	private static final long FORGET_MILLIS = 10 * 60 * 1000;

	private final SharedPreferences prefs;

	public BeaconStore(Context context) {
		prefs = context.getSharedPreferences("com.zalsavo.faar.beacons", Context.MODE_PRIVATE);
	}

	/** Records a sighting; true if the beacon was not seen within the last ten minutes. */
	public final synchronized boolean add(String address, long now) {
		boolean isNew = now - prefs.getLong(address, Long.MIN_VALUE / 2) > FORGET_MILLIS;
		prefs.edit().putLong(address, now).commit();
		return isNew;
	}

	public final synchronized void clear() {
		prefs.edit().clear().commit();
	}
}
