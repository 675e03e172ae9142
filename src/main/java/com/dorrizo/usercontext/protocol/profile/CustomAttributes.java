/*
 * Keeps string attributes in insertion order. Adding a key that already exists replaces its value
 * without moving the key.
 */
package com.dorrizo.usercontext.protocol.profile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Application-defined string attributes of the user. */
public class CustomAttributes {
  private final Map<String, String> attributes = new LinkedHashMap<String, String>();

  /**
   * Returns a live view of the map, so removing a key from it also removes the attribute.
   */
  public Set<String> keys() { return attributes.keySet(); }
  public String getStringAttribute(String key) { return attributes.get(key); }
  public void addStringAttribute(String key, String value) { attributes.put(key, value); }
}
