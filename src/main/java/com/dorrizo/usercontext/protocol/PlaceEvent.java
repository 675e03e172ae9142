/*
 * Mutable record of a place event, holding its type strings, place id, time and resolved place.
 */
package com.dorrizo.usercontext.protocol;

/** Arrival ("AT") or departure ("LEFT") at a place. */
public class PlaceEvent {
  private String eventType;
  private String placeType;
  private Long placeId;
  /**
   * Defaults to the moment the object is built, in milliseconds since the epoch, until setTime
   * replaces it.
   */
  private long time = System.currentTimeMillis();
  /**
   * PlaceEventHandler fills this in when an organization place's id equals placeId, and otherwise
   * it stays as set.
   */
  private Place place;

  public String getEventType() { return eventType; }
  public void setEventType(String eventType) { this.eventType = eventType; }
  public String getPlaceType() { return placeType; }
  public void setPlaceType(String placeType) { this.placeType = placeType; }
  public Long getPlaceId() { return placeId; }
  public void setPlaceId(Long placeId) { this.placeId = placeId; }
  public long getTime() { return time; }
  public void setTime(long time) { this.time = time; }
  public Place getPlace() { return place; }
  public void setPlace(Place place) { this.place = place; }
}
