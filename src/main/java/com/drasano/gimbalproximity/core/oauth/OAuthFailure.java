package com.drasano.gimbalproximity.core.oauth;

/** Why the OAuth page gave no authorization code; the ordinal is the error code. */
public enum OAuthFailure {
    ACCESS_DENIED,
    NO_CODE,
    PAGE_LOAD_FAILED
}
