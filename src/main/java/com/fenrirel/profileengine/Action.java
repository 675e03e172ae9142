package com.fenrirel.profileengine;

import java.util.List;

/**
 * The category impacts a matching rule applies to one profile attribute.
 */
public class Action {
	private final String attributeKey;
	private final List<CategoryImpact> modifications;

	public Action(String attributeKey, List<CategoryImpact> modifications) {
		this.attributeKey = attributeKey;
		this.modifications = modifications;
	}

	public String getAttributeKey() {
		return attributeKey;
	}

	public List<CategoryImpact> getModifications() {
		return modifications;
	}
}
