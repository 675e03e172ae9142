package com.dorrizo.usercontext.service;

import com.dorrizo.usercontext.connector.ContextRequest;

/** Receives the bound context service. */
public interface LocalServiceCallback {
  void serviceConnected(ContextRequest service);
}
