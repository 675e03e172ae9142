package com.fenrirel.profileengine;

/**
 * The device data a rule looks at, and when it matches.
 */
public abstract class Matcher {

	public enum MatchCategory {
		MATCH_APP, MATCH_URL, MATCH_URL_HOST, MATCH_PHONE, MATCH_INSTALLED_APP
	}

	private final MatchCategory category;

	protected Matcher(MatchCategory category) {
		this.category = category;
	}

	public MatchCategory getCategory() {
		return category;
	}
}
