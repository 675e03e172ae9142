/*
 * Lists the connector outcomes, each pairing a fixed numeric code with a readable message.
 * GimbalException uses the message as its exception text, and the handlers pass both code and
 * message to a callback's failure.
 */
package com.dorrizo.usercontext.protocol;

/** Error codes and messages reported to connector callbacks. */
public enum ContextConnectorError {
  /**
   * Code 0 marks success, not a failure.
   */
  ENABLED(0, "Enabled"),
  GIMBAL_NOT_ENABLED(1, "Application is not enabled"),
  ENABLE_REQUEST_CURRENTLY_IN_PROGRESS(2, "An enable request is already in progress"),
  NO_USER_ID(3, "No user id"),
  NO_PERMISSION(4, "No permission"),
  NO_LOCATION_PERMISSION(5, "No location permission"),
  NO_PROFILE_PERMISSION(6, "No profile permission"),
  INVALID_ARGUMENTS(7, "Invalid arguments"),
  INVALID_REQUEST(8, "Invalid request"),
  INVALID_PLACE(9, "Invalid place"),
  INVALID_PLACE_ID(10, "Invalid place id"),
  AUTHENTICATION_FAILURE(11, "Authentication failure"),
  SERVER_ERROR(12, "Server error"),
  NETWORK_ERROR(13, "Network error"),
  NOT_REGISTERED_ERROR(14, "Application is not registered"),
  /**
   * Its code, 99, breaks the run from 0 to 14, and its ordinal() is 15. Callers must therefore use
   * getErrorCode and never the ordinal.
   */
  UNEXPECTED_CONTEXT_CONNECTOR_ERROR(99, "Unexpected context connector error");

  private final int errorCode;
  private final String errorMessage;

  ContextConnectorError(int errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
