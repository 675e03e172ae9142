package com.dorrizo.usercontext.protocol;

/** Detailed status: the status code (a ContextConnectorError code) and whether permissions are granted. */
public class ContextConnectorStatus {
  private final int statusCode;
  private final boolean permissionEnabled;

  public ContextConnectorStatus(int statusCode, boolean permissionEnabled) {
    this.statusCode = statusCode;
    this.permissionEnabled = permissionEnabled;
  }

  public int getStatusCode() { return statusCode; }
  public boolean isPermissionEnabled() { return permissionEnabled; }
}
