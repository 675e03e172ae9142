/*
 * A GimbalException for a permission failure, carrying the error the caller passes.
 */
package com.dorrizo.usercontext.protocol;

public class NoPermissionException extends GimbalException {
  public NoPermissionException(ContextConnectorError error) {
    super(error);
  }
}
