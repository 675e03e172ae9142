/*
 * Keeps one CategoryAttribute per attribute key, created the first time the key is asked for. Each
 * new attribute goes both into a local map and into the Profile base class through addAttribute.
 * getAttribute, addImpact and addCategory all use the same lookup, so even a read-only
 * getAttribute creates and registers an attribute.
 */
package com.zalsavo.gojira.profile.attribute;

import com.fenrirel.profile.Profile;
import com.fenrirel.profile.ProfileAttribute;
import com.fenrirel.profileengine.CategoryImpact;
import com.fenrirel.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeProfile extends Profile {
	static {
		AppUtils.newTraceLogger(AttributeProfile.class.getName());
	}

	/**
	 * The lookup index by key, which keeps attributeFor from registering the same key twice with
	 * the base class.
	 */
	private final Map<String, CategoryAttribute> categoryAttributes = new HashMap<>();

	@Override
	public ProfileAttribute getAttribute(final String attributeKey) {
		return this.attributeFor(attributeKey);
	}

	private CategoryAttribute attributeFor(final String key) {
		CategoryAttribute attribute = this.categoryAttributes.get(key);
		if (attribute == null) {
			attribute = new CategoryAttribute(key);
			// getKey returns the key the constructor set, so the map is keyed by the key that was
			// looked up.
			this.categoryAttributes.put(attribute.getKey(), attribute);
			this.addAttribute(attribute);
		}
		return attribute;
	}

	public final void addImpact(final String attributeKey,
			final CategoryImpact categoryImpact,
			final List<String> activeCategories) {
		final CategoryAttribute attribute = this.attributeFor(attributeKey);
		attribute.addImpact(categoryImpact, activeCategories);
	}

	public final void addCategory(final String attributeKey,
			final CategoryImpact categoryImpact) {
		final CategoryAttribute attribute = this.attributeFor(attributeKey);
		// Only creates the category at the attribute's current weight; the impact's probability is
		// not applied.
		attribute.ensureCategory(categoryImpact.getCategoryKey());
	}
}
