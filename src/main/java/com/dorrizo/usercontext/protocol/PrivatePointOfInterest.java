package com.dorrizo.usercontext.protocol;

/** A point the user visits often, found on the device. */
public class PrivatePointOfInterest {
  private GeoFenceCircle center;

  public GeoFenceCircle getCenter() { return center; }
  public void setCenter(GeoFenceCircle center) { this.center = center; }
}
