/*
 * A GimbalException that always carries GIMBAL_NOT_ENABLED and its message.
 */
package com.dorrizo.usercontext.protocol;

public class AppNotEnabledException extends GimbalException {
  public AppNotEnabledException() {
    super(ContextConnectorError.GIMBAL_NOT_ENABLED);
  }
}
