/*
 * Holds a list of ContentDescriptor items and a trigger type string, and both stay null until set.
 */
package com.dorrizo.usercontext.protocol;

import java.util.List;

/** New content for the application, with what triggered it. */
public class ContentEvent {
  private List<ContentDescriptor> content;
  /**
   * A free string, so nothing here ties it to Trigger.TYPE.
   */
  private String triggerType;

  public List<ContentDescriptor> getContent() { return content; }
  public void setContent(List<ContentDescriptor> content) { this.content = content; }
  public String getTriggerType() { return triggerType; }
  public void setTriggerType(String triggerType) { this.triggerType = triggerType; }
}
