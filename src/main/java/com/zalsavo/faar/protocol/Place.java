/*
 * Bean of a backend place and the base of the private and organization place types. JsonMapper
 * reads and writes it through its fields, so the subclasses share these field names in the JSON.
 */
package com.zalsavo.faar.protocol;

/**
 * A place of the backend: its id, name and organization, its attributes and its geofence circle.
 */
public class Place {
    private Long id;
    private String name;
    private Long organizationId;
    /**
     * Read back as a HashMap, since the declared type is the Map interface. Its values are read as
     * text because of the String type argument.
     */
    private java.util.Map<String, String> attributes;
    private com.fenrirel.location.GeoFenceCircle geoFenceCircle;

    public java.util.Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(java.util.Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public com.fenrirel.location.GeoFenceCircle getGeoFenceCircle() {
        return geoFenceCircle;
    }

    public void setGeoFenceCircle(com.fenrirel.location.GeoFenceCircle geoFenceCircle) {
        this.geoFenceCircle = geoFenceCircle;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
