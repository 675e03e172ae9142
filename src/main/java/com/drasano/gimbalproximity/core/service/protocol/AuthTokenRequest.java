/*
 * Holds the fields of an OAuth 2.0 token request, filled with setters and serialized as the body
 * sent to authenticate.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/** OAuth token request for an authorization code. */
public class AuthTokenRequest {
    /**
     * The authorization code received after the user signs in; it is exchanged once for tokens.
     */
    private String code;
    private String clientId;
    private String clientSecret;
    /**
     * Names the OAuth grant, which for a code exchange is authorization_code.
     */
    private String grantType;
    /**
     * Under OAuth 2.0 this must match the redirect URI used when the code was requested.
     */
    private String redirectUri;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}
