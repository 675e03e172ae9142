/*
 * Converts each delivered content descriptor to its API form, keeping their order. It wraps them,
 * with the content's type as the trigger, in a ContentEvent carried under the CONTENT event name.
 */
package com.dorrizo.usercontext.content.convert;

import com.zalsavo.faar.protocol.content.EventContent;
import com.dorrizo.usercontext.events.internal.channel.core.UserContextEvent;
import com.dorrizo.usercontext.internal.converters.ContentDescriptorConverter;
import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentEvent;

import java.util.ArrayList;
import java.util.List;

/** Turns delivered content into a "CONTENT" event on the user context channel. */
public class EventContentConverter {
  public UserContextEvent convert(EventContent content) {
    // A fresh list on each call, so the event never shares the source's list.
    List<ContentDescriptor> descriptors = new ArrayList<ContentDescriptor>();
    for (com.zalsavo.faar.protocol.content.ContentDescriptor d : content.getContentDescriptors()) {
      descriptors.add(ContentDescriptorConverter.toApiDescriptor(d));
    }
    ContentEvent event = new ContentEvent();
    event.setContent(descriptors);
    event.setTriggerType(content.getType());
    return new UserContextEvent("CONTENT", event);
  }
}
