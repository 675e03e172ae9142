/*
 * A matcher for one named device value. It matches when that value is at or above a fixed
 * threshold; the regular-expression subclass adds a name pattern on top.
 */
package com.fenrirel.profileengine.matchers;

import com.fenrirel.profileengine.Matcher;

/**
 * Matches when the named device value reaches the threshold.
 */
public class ValueThresholdMatcher extends Matcher {
	private final String valueName;
	private final double threshold;

	public ValueThresholdMatcher(MatchCategory category, String valueName, double threshold) {
		super(category);
		this.valueName = valueName;
		this.threshold = threshold;
	}

	public String getValueName() {
		return valueName;
	}

	public double getThreshold() {
		return threshold;
	}

	public boolean matches(double value) {
		// Inclusive: with a threshold of 5.0, the value 5.0 matches and 4.99 does not. NaN never
		// matches.
		return value >= threshold;
	}
}
