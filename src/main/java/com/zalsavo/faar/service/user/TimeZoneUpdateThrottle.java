/*
 * Limits how often time-zone updates go out by keeping recent attempt times in local storage; a
 * new throttle starts from the list read back from storage.
 */
package com.zalsavo.faar.service.user;

import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.storage.LocalStorage;

import java.util.List;

public class TimeZoneUpdateThrottle {

    private static final TraceLogger logger = AppUtils.newTraceLogger(TimeZoneUpdateThrottle.class.getName());

    private LocalStorage storage;
	private TimeProvider clock;
	private List<Long> timestamps;
	/**
	 * The window is six hours in milliseconds: 3600000 × 6 = 21600000.
	 */
	private static long minIntervalMillis = 3600000L * 6;
    public TimeZoneUpdateThrottle(LocalStorage storage, TimeProvider clock) {
        this.storage = storage;
        this.clock = clock;
	    timestamps = storage.getTimeZoneUpdateTimes();
    }

    /**
     * Throttle up to 3 updates during a 6 hour period
     * @return true if another time zone update should be allowed
     */
    public final boolean allowUpdate() {
        // Every call is recorded, refused ones included. Entries older than the window are then
        // dropped, and the list is cut to its newest four.
        timestamps.add(clock.currentTimeMillis());
        while(timestamps.size() > 4 || (timestamps.size() > 0 && timestamps.get(0) < clock.currentTimeMillis() - minIntervalMillis)) {
            timestamps.remove(0);
        }
	    storage.setTimeZoneUpdateTimes(timestamps);
        // For example, with three attempts already inside six hours, a fourth call leaves four
        // entries and returns false. A later call passes only after older entries age out.
        if (timestamps.size() <= 3) {
            return true;
        } else {
            return false;
        }
    }
}
