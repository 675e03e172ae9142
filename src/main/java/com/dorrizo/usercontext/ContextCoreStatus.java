package com.dorrizo.usercontext;

/** State of the context core as seen by the application. */
public enum ContextCoreStatus {
  NOT_ENABLED, ENABLED, DISABLED
}
