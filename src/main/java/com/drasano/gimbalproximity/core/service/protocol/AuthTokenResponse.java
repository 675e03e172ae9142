/*
 * Carries the tokens that the authenticate call returns.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/** OAuth tokens. */
public class AuthTokenResponse {
    private String accessToken;
    /**
     * Under OAuth 2.0 this obtains a new access token once the current one expires.
     */
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
