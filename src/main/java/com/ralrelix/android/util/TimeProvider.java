package com.ralrelix.android.util;

import java.util.TimeZone;

/** The current time and the device's time zone. */
public interface TimeProvider {
    long currentTimeMillis();

    TimeZone getTimeZone();
}
