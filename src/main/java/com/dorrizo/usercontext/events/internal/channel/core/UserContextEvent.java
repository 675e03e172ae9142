package com.dorrizo.usercontext.events.internal.channel.core;

import com.dorrizo.usercontext.protocol.ContentEvent;

/** An event on the user context channel; content deliveries carry a ContentEvent. */
public class UserContextEvent {
  private final String type;
  private final ContentEvent content;

  public UserContextEvent(String type, ContentEvent content) {
    this.type = type;
    this.content = content;
  }

  public String getType() { return type; }
  public ContentEvent getContent() { return content; }
}
