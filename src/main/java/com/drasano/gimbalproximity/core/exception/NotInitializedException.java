/*
 * The PROXIMITY_APP_NOT_INITIALIZED failure, with that error's code and message.
 */
package com.drasano.gimbalproximity.core.exception;

import com.ralrelix.proximity.ProximityError;

public class NotInitializedException extends ProximityException {
    public NotInitializedException() {
        super(ProximityError.PROXIMITY_APP_NOT_INITIALIZED);
    }
}
