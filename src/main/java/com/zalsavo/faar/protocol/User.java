/*
 * Bean of the backend user, with the role held as text. The role checks compare that text with the
 * UserRole constant names.
 */
package com.zalsavo.faar.protocol;

/**
 * The anonymous or registered user of this device as the backend knows it.
 */
public class User {
    private Long id;
    private String email;
    private String password;
    private String role;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Case-sensitive match on "ANONYMOUS". A null role or any other text gives false.
     */
    public boolean amIAnonymous() {
        return UserRole.ANONYMOUS.name().equals(role);
    }

    /**
     * Only the exact text "REGISTERED" matches. A null role makes both this check and amIAnonymous
     * false.
     */
    public boolean amIRegistered() {
        return UserRole.REGISTERED.name().equals(role);
    }
}
