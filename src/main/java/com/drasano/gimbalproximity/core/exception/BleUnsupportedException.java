/*
 * The PROXIMITY_BLE_NOT_SUPPORTED failure, with that error's code and message.
 */
package com.drasano.gimbalproximity.core.exception;

import com.ralrelix.proximity.ProximityError;

public class BleUnsupportedException extends ProximityException {
    public BleUnsupportedException() {
        super(ProximityError.PROXIMITY_BLE_NOT_SUPPORTED);
    }
}
