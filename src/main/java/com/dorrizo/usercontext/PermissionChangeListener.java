/*
 * Receives a changed set of connector permissions as one object.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.ContextConnectorPermissions;

public interface PermissionChangeListener {
  void permissionChanged(ContextConnectorPermissions permissions);
}
