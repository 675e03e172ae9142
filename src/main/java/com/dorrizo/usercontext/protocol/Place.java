/*
 * Mutable place with a boxed id, a name, attributes and a geofence. toString uses the name when
 * there is one and falls back on the id.
 */
package com.dorrizo.usercontext.protocol;

/** A place as the connector API shows it: id, name, attributes and geofence. */
public class Place {
  private Long id;
  private String placeName;
  private PlaceAttributes placeAttributes;
  private GeoFenceCircle geoFence;

  public Long getId() { return id; }
  public void setId(Long id) { this.id = id; }
  public String getPlaceName() { return placeName; }
  public void setPlaceName(String placeName) { this.placeName = placeName; }
  public PlaceAttributes getPlaceAttributes() { return placeAttributes; }
  public void setPlaceAttributes(PlaceAttributes placeAttributes) { this.placeAttributes = placeAttributes; }
  public GeoFenceCircle getGeoFence() { return geoFence; }
  public void setGeoFence(GeoFenceCircle geoFence) { this.geoFence = geoFence; }

  @Override
  public String toString() {
    // With neither a name nor an id this gives the text "null", because String.valueOf(Object)
    // turns a null reference into that word.
    return placeName == null ? String.valueOf(id) : placeName;
  }
}
