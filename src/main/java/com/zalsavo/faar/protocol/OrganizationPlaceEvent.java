/*
 * A bean naming which place of which organization an event concerns, and when. All three values
 * are boxed Longs, so an unset value is null and JsonMapper leaves it out of the written JSON.
 */
package com.zalsavo.faar.protocol;

/**
 * An organization place entered or left by the user.
 */
public class OrganizationPlaceEvent {
    private Long organizationId;
    private Long time;
    private Long placeId;

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }
}
