/*
 * Mutable circle with the centre held as two doubles and the radius as a whole int.
 */
package com.dorrizo.usercontext.protocol;

/** A circular geofence: centre and radius in metres. */
public class GeoFenceCircle {
  private double latitude;
  private double longitude;
  private int radius;

  public double getLatitude() { return latitude; }
  public void setLatitude(double latitude) { this.latitude = latitude; }
  public double getLongitude() { return longitude; }
  public void setLongitude(double longitude) { this.longitude = longitude; }
  public int getRadius() { return radius; }
  public void setRadius(int radius) { this.radius = radius; }

  @Override
  public String toString() {
    // Only the centre is printed, for example "51.5,-0.1", and the radius is left out.
    return latitude + "," + longitude;
  }
}
