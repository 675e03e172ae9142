package com.zalsavo.faar.protocol.content;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named text attributes of a content item (e.g. "XD", the action tag of push content).
 */
public class ContentAttributes {
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	public final void add(String key, String value) {
		attributes.put(key, value);
	}

	public final String get(String key) {
		return attributes.get(key);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}
