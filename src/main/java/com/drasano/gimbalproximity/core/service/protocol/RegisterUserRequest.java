/*
 * Request for registerUser: RegisterUserClient puts both fields into the URL and also posts the
 * object.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/** Links a signed-in user to a receiver. */
public class RegisterUserRequest {
    private String receiverId;
    private String accessToken;

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
