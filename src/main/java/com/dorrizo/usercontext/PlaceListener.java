/*
 * Told of a changed place, or of a deleted place's id.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.Place;

public interface PlaceListener {
  void placeChanged(Place place);

  void placeDeleted(Long placeId);
}
