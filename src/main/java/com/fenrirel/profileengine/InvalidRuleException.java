package com.fenrirel.profileengine;

/**
 * A rule that cannot be read or fails validation.
 */
public class InvalidRuleException extends Exception {

	public InvalidRuleException(String message) {
		super(message);
	}

	public InvalidRuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
