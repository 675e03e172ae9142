/*
 * Receives place events, one PlaceEvent per call.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.PlaceEvent;

public interface PlaceEventListener {
  void placeEvent(PlaceEvent event);
}
