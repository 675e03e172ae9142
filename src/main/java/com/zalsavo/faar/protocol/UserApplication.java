/*
 * Bean of one app registration of the user: two boxed ids and three permission flags, read and
 * written field by field by JsonMapper.
 */
package com.zalsavo.faar.protocol;

/**
 * An application registered for the user, with its organization and permissions.
 */
public class UserApplication {
    private Long applicationId;
    private Long organizationId;
    /**
     * The primitive flags default to false and are always written. When the JSON has null for
     * them, they keep false, because JsonMapper skips null on primitive fields.
     */
    private boolean locationPermission;
    private boolean profilePermission;
    private boolean subscriptionPermission;

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public boolean isLocationPermission() {
        return locationPermission;
    }

    public void setLocationPermission(boolean locationPermission) {
        this.locationPermission = locationPermission;
    }

    public boolean isProfilePermission() {
        return profilePermission;
    }

    public void setProfilePermission(boolean profilePermission) {
        this.profilePermission = profilePermission;
    }

    public boolean isSubscriptionPermission() {
        return subscriptionPermission;
    }

    public void setSubscriptionPermission(boolean subscriptionPermission) {
        this.subscriptionPermission = subscriptionPermission;
    }

    /**
     * A registration the backend has accepted carries its application id.
     */
    public boolean isValid() {
        // A null applicationId, as after construction, makes the registration invalid whatever the
        // permissions are.
        return applicationId != null;
    }
}
