package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.Place;

/** Lets the application veto monitoring of a place. */
public interface ContextPlaceMonitoringFilter {
  boolean shouldMonitor(Place place);
}
