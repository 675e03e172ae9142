/*
 * Implements ContentStore on a private preferences file in which each campaign id keys a JSON
 * Entry holding the record and its expiry. Expiry is checked only on reads: get deletes an entry
 * past its time, and getAll reads every key through get, so it also prunes.
 */
package com.zalsavo.faar.service.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.faar.json.ProtocolMapperFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ContentStore kept in the app's shared preferences, one JSON entry per campaign id.
 */
public class UserContentStore implements ContentStore {
	private static final String TAG = "UserContentStore";

	private final SharedPreferences prefs;
	private final JsonMapper mapper = ProtocolMapperFactory.create();

	/**
	 * Wrapper written as one JSON value so that the expiry travels with the record.
	 */
	static final class Entry {
		long expires;
		ContentRecord record;
	}

	public UserContentStore(Context context) {
		prefs = context.getSharedPreferences("com.zalsavo.faar.content.UserContentStore", Context.MODE_PRIVATE);
	}

	@Override
	public final synchronized Collection<ContentRecord> getAll() {
		List<ContentRecord> records = new ArrayList<ContentRecord>();
		for (String key : prefs.getAll().keySet()) {
			ContentRecord record = get(key);
			if (record != null) {
				records.add(record);
			}
		}
		return records;
	}

	@Override
	public final synchronized ContentRecord get(String campaignId) {
		String json = prefs.getString(String.valueOf(campaignId), null);
		if (json == null) {
			return null;
		}
		try {
			Entry entry = mapper.readValue(Entry.class, json);
			// Zero means no expiry; otherwise an entry stored with expires=1000 is removed on the
			// first read after epoch millisecond 1000.
			if (entry.expires != 0 && entry.expires < System.currentTimeMillis()) {
				prefs.edit().remove(String.valueOf(campaignId)).apply();
				return null;
			}
			return entry.record;
		} catch (Exception e) {
			Log.e(TAG, "Unreadable content record", e);
			return null;
		}
	}

	@Override
	public final synchronized void put(String campaignId, ContentRecord record, long expires) {
		Entry entry = new Entry();
		entry.expires = expires;
		entry.record = record;
		try {
			prefs.edit().putString(String.valueOf(campaignId), mapper.writeValueAsString(entry)).apply();
		} catch (Exception e) {
			Log.e(TAG, "Unable to store content record", e);
		}
	}

	@Override
	public final synchronized void clear() {
		prefs.edit().clear().apply();
	}
}
