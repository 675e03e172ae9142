/*
 * Wraps a content listener so the dispatcher's list treats it as equal to the listener it wraps;
 * each event is passed straight through.
 */
package com.dorrizo.usercontext.internal.dispatch;

import com.dorrizo.usercontext.ContentListener;
import com.dorrizo.usercontext.protocol.ContentEvent;
import com.dorrizo.usercontext.core.collections.ListenerWrapper;

/** Delegates to the application's listener. */
final class ContentListenerWrapper extends ListenerWrapper<ContentListener> implements ContentListener {
  ContentListenerWrapper(ContentListener delegate) {
    super(delegate);
  }

  @Override
  public void contentEvent(ContentEvent event) {
    listener.contentEvent(event);
  }
}
