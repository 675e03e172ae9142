/*
 * Each constant carries a numeric code and a readable message, the same pair that
 * ProximityListener.startServiceFailed takes.
 */
package com.ralrelix.proximity;

/** Error codes and messages that the Proximity API reports. */
public enum ProximityError {
    /**
     * Codes run from 1 to 6 in declaration order. They are stored explicitly, so reordering the
     * constants does not change any code.
     */
    PROXIMITY_APP_NOT_INITIALIZED(1, "Proximity is not initialized"),
    PROXIMITY_BLUETOOTH_IS_OFF(2, "Bluetooth is switched off"),
    PROXIMITY_API_LEVEL_NOT_SUPPORTED(3, "Android API level is not supported"),
    PROXIMITY_BLE_NOT_SUPPORTED(4, "Bluetooth LE is not supported on this device"),
    PROXIMITY_UNKNOWN_AUTH_FAILURE(5, "Authorization failed"),
    PROXIMITY_UNKNOWN_TYPE(6, "Unknown error");

    private final int code;
    private final String message;

    ProximityError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
