package com.fenrirel.profileengine.matchers;

import com.fenrirel.profileengine.Matcher;

/**
 * Matches when an installed app handles the URL (e.g. "myapp://").
 */
public class InstalledAppMatcher extends Matcher {
	private final String url;

	public InstalledAppMatcher(String url) {
		super(MatchCategory.MATCH_INSTALLED_APP);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
