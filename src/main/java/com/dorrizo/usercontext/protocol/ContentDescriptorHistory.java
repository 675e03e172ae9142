/*
 * Pairs a delivered ContentDescriptor with a delivery count and a last delivery time, using plain
 * setters and getters with no validation.
 */
package com.dorrizo.usercontext.protocol;

/** Content delivered earlier: how often and when last. */
public class ContentDescriptorHistory {
  private ContentDescriptor contentDescriptor;
  /**
   * Starts at 0 and changes only through the setter, since nothing here increments it.
   */
  private int deliveredToUserCount;
  /**
   * This is a primitive, so it reads 0 until it is set.
   */
  private long lastDeliveryTime;

  public ContentDescriptor getContentDescriptor() { return contentDescriptor; }
  public void setContentDescriptor(ContentDescriptor contentDescriptor) { this.contentDescriptor = contentDescriptor; }
  public int getDeliveredToUserCount() { return deliveredToUserCount; }
  public void setDeliveredToUserCount(int deliveredToUserCount) { this.deliveredToUserCount = deliveredToUserCount; }
  public long getLastDeliveryTime() { return lastDeliveryTime; }
  public void setLastDeliveryTime(long lastDeliveryTime) { this.lastDeliveryTime = lastDeliveryTime; }
}
