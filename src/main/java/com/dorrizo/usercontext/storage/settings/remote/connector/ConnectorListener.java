package com.dorrizo.usercontext.storage.settings.remote.connector;

/** Told when the application's registration (and so the user's context state) changed. */
public interface ConnectorListener {
  void onChange();
}
