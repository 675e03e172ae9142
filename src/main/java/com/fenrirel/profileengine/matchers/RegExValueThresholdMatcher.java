package com.fenrirel.profileengine.matchers;

import java.util.regex.Pattern;

/**
 * A value threshold over the apps or URLs whose name matches a regular expression.
 */
public class RegExValueThresholdMatcher extends ValueThresholdMatcher {
	private final String regEx;
	private final Pattern pattern;

	public RegExValueThresholdMatcher(MatchCategory category, String valueName, double threshold, String regEx) {
		super(category, valueName, threshold);
		this.regEx = regEx;
		this.pattern = regEx == null ? null : Pattern.compile(regEx);
	}

	public String getRegEx() {
		return regEx;
	}

	public boolean matchesName(String name) {
		return name != null && pattern.matcher(name).matches();
	}
}
