package com.fenrirel.profileengine;

import java.util.List;

/**
 * One line of a rule file: a matcher and the actions applied when it matches.
 */
public class Rule {
	private final Matcher matcher;
	private final List<Action> actions;

	public Rule(Matcher matcher, List<Action> actions) {
		this.matcher = matcher;
		this.actions = actions;
	}

	public Matcher getMatcher() {
		return matcher;
	}

	public List<Action> getActions() {
		return actions;
	}
}
