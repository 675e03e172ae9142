package com.fenrirel.profiling.attributes;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of string attributes, as read from and written to JSON.
 */
public class AttributeSet {
	private Map<String, String> attributes = new HashMap<>();

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}
