/*
 * Result of a detailed status request: a status, or an error code and message.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.ContextConnectorStatus;

public interface ContextConnectorStatusCallback {
  void success(ContextConnectorStatus status);

  void failure(int errorCode, String errorMessage);
}
