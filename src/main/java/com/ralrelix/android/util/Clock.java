package com.ralrelix.android.util;

/** The clock that scheduled tasks read their times from. */
public interface Clock extends TimeProvider {
}
