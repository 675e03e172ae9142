/*
 * Receives content events, one ContentEvent per call.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.ContentEvent;

public interface ContentListener {
  void contentEvent(ContentEvent event);
}
