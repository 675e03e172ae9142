/*
 * The PROXIMITY_BLUETOOTH_IS_OFF failure, carrying that error's code and message.
 */
package com.drasano.gimbalproximity.core.exception;

import com.ralrelix.proximity.ProximityError;

public class BluetoothDisabledException extends ProximityException {
    public BluetoothDisabledException() {
        super(ProximityError.PROXIMITY_BLUETOOTH_IS_OFF);
    }
}
