package com.zalsavo.faar.service.content;

import java.util.Comparator;

/**
 * Orders records by event time, oldest first; a record without a time comes first.
 */
final class RecordComparator implements Comparator<ContentRecord> {
	@Override
	public int compare(ContentRecord a, ContentRecord b) {
		long ta = a.getEventTime() == null ? Long.MIN_VALUE : a.getEventTime();
		long tb = b.getEventTime() == null ? Long.MIN_VALUE : b.getEventTime();
		return ta < tb ? -1 : ta == tb ? 0 : 1;
	}
}
