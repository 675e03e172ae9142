/*
 * Holds a place's attributes in a map it owns.
 */
package com.dorrizo.usercontext.protocol;

import java.util.HashMap;
import java.util.Map;

/** Name/value attributes of a place. */
public class PlaceAttributes {
  private final Map<String, String> attributes;

  public PlaceAttributes(Map<String, String> attributes) {
    // Copies the given map, so the caller's later changes don't show here. Null becomes an empty
    // map, so getAttributes never returns null.
    this.attributes = attributes == null ? new HashMap<String, String>() : new HashMap<String, String>(attributes);
  }

  public Map<String, String> getAttributes() { return attributes; }
}
