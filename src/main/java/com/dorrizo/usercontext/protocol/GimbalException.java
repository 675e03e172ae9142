package com.dorrizo.usercontext.protocol;

/** A connector call that the SDK refused, with its error. */
public class GimbalException extends Exception {
  private final ContextConnectorError error;

  public GimbalException(ContextConnectorError error) {
    super(error.getErrorMessage());
    this.error = error;
  }

  public ContextConnectorError getError() {
    return error;
  }
}
