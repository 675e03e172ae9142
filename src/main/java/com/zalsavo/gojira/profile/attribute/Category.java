package com.zalsavo.gojira.profile.attribute;

import com.fenrirel.profile.AttributeCategory;

/**
 * A category whose probability grows with each impact, up to the weight the attribute had left for it
 * when the category appeared.
 */
public class Category extends AttributeCategory {
	private double weight;

	public Category(String key, double weight) {
		setKey(key);
		this.weight = weight;
	}

	public final void addImpact(double impact) {
		setProbability(getProbability() + (weight - getProbability()) * impact);
	}

	/** Another category gained: this one gives up the same share. */
	public final void reduce(double impact) {
		weight *= 1 - impact;
		setProbability(getProbability() * (1 - impact));
	}
}
