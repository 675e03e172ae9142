package com.dorrizo.usercontext.internal.dispatch;

import com.dorrizo.usercontext.ContentListener;
import com.dorrizo.usercontext.protocol.ContentEvent;

/** Delegates to the application's listener; equal to it, so the registry can find and replace it. */
final class ContentListenerWrapper implements ContentListener {
  private final ContentListener delegate;

  ContentListenerWrapper(ContentListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public void contentEvent(ContentEvent event) {
    delegate.contentEvent(event);
  }

  @Override
  public boolean equals(Object o) {
    return o == this || o == delegate
        || (o instanceof ContentListenerWrapper && ((ContentListenerWrapper) o).delegate == delegate);
  }

  @Override
  public int hashCode() {
    return delegate.hashCode();
  }
}
