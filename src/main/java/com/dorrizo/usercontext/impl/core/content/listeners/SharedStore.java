/*
 * Bridges content deliveries from the content service to the application's listeners. onEvent
 * converts each delivered descriptor to the public form, wraps the list with the trigger type in a
 * ContentEvent and dispatches it once. Listener registration goes straight to the same dispatcher,
 * so a listener added here hears every later delivery.
 */
package com.dorrizo.usercontext.impl.core.content.listeners;

import com.zalsavo.faar.protocol.content.EventContent;
import com.zalsavo.faar.service.ServiceLifecycle;
import com.dorrizo.usercontext.ContentListener;
import com.dorrizo.usercontext.internal.converters.ContentDescriptorConverter;
import com.dorrizo.usercontext.internal.dispatch.ContentEventDispatcher;
import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentEvent;

import java.util.ArrayList;
import java.util.List;

/** Hears the content service's deliveries and hands them to the application's content listeners. */
public class SharedStore implements ServiceLifecycle<EventContent> {
  private final ContentEventDispatcher dispatcher;

  public SharedStore(ContentEventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  public void addContentListener(ContentListener listener) {
    dispatcher.addListener(listener);
  }

  public void removeContentListener(ContentListener listener) {
    dispatcher.remove(listener);
  }

  @Override
  public void onEvent(EventContent content) {
    List<ContentDescriptor> descriptors = new ArrayList<ContentDescriptor>();
    // Descriptors keep the delivery's order, one public descriptor per service descriptor.
    for (com.zalsavo.faar.protocol.content.ContentDescriptor d : content.getContentDescriptors()) {
      descriptors.add(ContentDescriptorConverter.toApiDescriptor(d));
    }
    ContentEvent event = new ContentEvent();
    event.setContent(descriptors);
    event.setTriggerType(content.getType());
    dispatcher.dispatchContentEvent(event);
  }
}
