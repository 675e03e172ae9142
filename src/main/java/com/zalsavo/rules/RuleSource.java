/*
 * Hands out rules one at a time: call nextRule while hasMoreRules holds; each call can fail on
 * reading or validation.
 */
package com.zalsavo.rules;

import com.fenrirel.profileengine.InvalidRuleException;
import com.fenrirel.profileengine.Rule;

import java.io.IOException;

/**
 * A sequence of validated rules.
 */
public interface RuleSource {
	boolean hasMoreRules();

	Rule nextRule() throws IOException, InvalidRuleException;
}
