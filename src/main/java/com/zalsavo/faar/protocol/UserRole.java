package com.zalsavo.faar.protocol;

/**
 * Role of a User.
 */
public enum UserRole {
    ANONYMOUS, REGISTERED
}
