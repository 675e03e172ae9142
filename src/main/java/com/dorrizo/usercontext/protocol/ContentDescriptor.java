/*
 * Mutable holder for one content item: an id, a title, a description, an attribute map and an
 * optional expiry. Each field is set through its setter and read back through its getter, with no
 * checks or copying.
 */
package com.dorrizo.usercontext.protocol;

import java.util.Map;

/** A piece of content delivered to the application. */
public class ContentDescriptor {
  private String contentId;
  private String title;
  private String contentDescription;
  /**
   * The setter keeps the caller's map itself, so later changes to that map show through the
   * getter.
   */
  private Map<String, String> contentAttributes;
  /**
   * This is a boxed Long, so it may be null, and nothing here converts or checks it.
   */
  private Long expires;

  public String getContentId() { return contentId; }
  public void setContentId(String contentId) { this.contentId = contentId; }
  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public String getContentDescription() { return contentDescription; }
  public void setContentDescription(String contentDescription) { this.contentDescription = contentDescription; }
  public Map<String, String> getContentAttributes() { return contentAttributes; }
  public void setContentAttributes(Map<String, String> contentAttributes) { this.contentAttributes = contentAttributes; }
  public Long getExpires() { return expires; }
  public void setExpires(Long expires) { this.expires = expires; }
}
