package com.zalsavo.faar.service.user.store;

import com.zalsavo.faar.protocol.User;

import java.util.UUID;

/**
 * The e-mail and password of the anonymous user: those of the stored user, or new ones made from
 * the device's UUID and the configured e-mail domain.
 */
public class Credentials {
    private final UserAccountStore store;
    private final String uuid;
    private final String emailDomain;
    private String email;
    private String password;

    public Credentials(UserAccountStore store, String uuid, String emailDomain) {
        this.store = store;
        this.uuid = uuid;
        this.emailDomain = emailDomain;
    }

    public final synchronized void ensureCreated() {
        User user = store.getUser();
        if (user != null) {
            email = user.getEmail();
            password = user.getPassword();
        } else if (email == null) {
            email = uuid + "@" + emailDomain;
            password = UUID.randomUUID().toString();
        }
    }

    public final synchronized String getEmail() {
        ensureCreated();
        return email;
    }

    public final synchronized String getPassword() {
        ensureCreated();
        return password;
    }
}
