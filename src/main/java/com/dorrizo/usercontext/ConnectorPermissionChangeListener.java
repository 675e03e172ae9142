/*
 * Receives a connector's new permission state as a boxed Boolean.
 */
package com.dorrizo.usercontext;

public interface ConnectorPermissionChangeListener {
  void permissionChanged(Boolean enabled);
}
