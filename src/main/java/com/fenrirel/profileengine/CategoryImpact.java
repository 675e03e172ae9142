package com.fenrirel.profileengine;

/**
 * How much a matching rule raises one category of an attribute.
 */
public class CategoryImpact {
	private final String categoryKey;
	private final Double probability;

	public CategoryImpact(String categoryKey, Double probability) {
		this.categoryKey = categoryKey;
		this.probability = probability;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public Double getProbability() {
		return probability;
	}
}
