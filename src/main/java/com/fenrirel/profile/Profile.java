/*
 * Keeps a profile's attributes in a map keyed by each attribute's own key, plus a creation time
 * and an optional set of custom attributes. The attribute map is created once and never replaced,
 * so callers holding the result of getAttributes see every later change.
 */
package com.fenrirel.profile;

import java.util.HashMap;
import java.util.Map;

public class Profile {
	private final Map<String, ProfileAttribute> attributes = new HashMap<>();
	private CustomAttributes customAttributes;
	private long creationTime;

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public Map<String, ProfileAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * Clears and refills the same map rather than swapping it. A null argument leaves the profile
	 * with no attributes.
	 */
	public void setAttributes(final Map<String, ProfileAttribute> attributes) {
		this.attributes.clear();

		if (attributes != null)
			this.attributes.putAll(attributes);
	}

	public ProfileAttribute getAttribute(String key) {
		return this.attributes.get(key);
	}

	/**
	 * The key comes from the attribute itself, so adding a second attribute with an equal key
	 * replaces the first.
	 */
	public void addAttribute(ProfileAttribute attribute) {
		if (attribute == null || attribute.getKey() == null)
			throw new RuntimeException("null attribute or key");

		this.attributes.put(attribute.getKey(), attribute);
	}

	public CustomAttributes getCustomAttributes() {
		// An empty set is reported the same way as an unset one, so callers only need to check for
		// null.
		if (this.customAttributes == null || this.customAttributes.size() == 0)
			return null;

		return this.customAttributes;
	}

	public void setCustomAttributes(CustomAttributes customAttributes) {
		this.customAttributes = new CustomAttributes(customAttributes);
	}
}
