package com.zalsavo.faar.service.user.application;

/**
 * Where this app stands with the backend, from the most basic lack to fully enabled.
 */
public enum ApplicationStatus {
    USER_DOES_NOT_EXIST, USER_NOT_REGISTERED, DISABLED, ENABLED
}
