/*
 * Answer to registerUser.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/** The user's identifier. */
public class RegisterUserResponse {
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
