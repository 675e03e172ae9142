/*
 * A mutable string-to-string map of profile attributes. The copy constructor copies another
 * instance's entries into a new map, or starts empty when given null.
 */
package com.fenrirel.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * String attributes that the app sets on the user's profile.
 */
public class CustomAttributes {
	private final Map<String, String> attributes = new HashMap<>();

	public CustomAttributes() {
	}

	public CustomAttributes(CustomAttributes source) {
		if (source != null)
			attributes.putAll(source.attributes);
	}

	public int size() {
		return attributes.size();
	}

	public Set<String> keys() {
		// Returns the live key view of the map, so removing a key through it changes this object.
		return attributes.keySet();
	}

	public void addStringAttribute(String key, String value) {
		// An existing key is overwritten.
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) {
		return attributes.get(key);
	}
}
