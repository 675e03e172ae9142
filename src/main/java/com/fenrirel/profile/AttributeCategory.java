package com.fenrirel.profile;

/**
 * One category of a profile attribute and how likely it applies to the user.
 */
public class AttributeCategory {
	private String key;
	private double probability;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public double getProbability() {
		return probability;
	}

	public void setProbability(double probability) {
		this.probability = probability;
	}
}
