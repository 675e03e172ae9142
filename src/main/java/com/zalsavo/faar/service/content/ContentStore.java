package com.zalsavo.faar.service.content;

import java.util.Collection;

/**
 * Delivered content records by campaign id. A record is dropped once its expiry time (ms) has passed;
 * an expiry of 0 never passes.
 */
public interface ContentStore {
	Collection<ContentRecord> getAll();

	ContentRecord get(String campaignId);

	void put(String campaignId, ContentRecord record, long expires);

	void clear();
}
