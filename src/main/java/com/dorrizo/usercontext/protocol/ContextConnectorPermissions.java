package com.dorrizo.usercontext.protocol;

/** Whether the user has granted the context permissions. */
public class ContextConnectorPermissions {
  private final boolean enabled;

  public ContextConnectorPermissions(boolean enabled) { this.enabled = enabled; }

  public boolean isEnabled() { return enabled; }
}
