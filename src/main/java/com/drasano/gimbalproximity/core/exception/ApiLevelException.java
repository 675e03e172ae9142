/*
 * The PROXIMITY_API_LEVEL_NOT_SUPPORTED failure, with that error's code and message.
 */
package com.drasano.gimbalproximity.core.exception;

import com.ralrelix.proximity.ProximityError;

public class ApiLevelException extends ProximityException {
    public ApiLevelException() {
        super(ProximityError.PROXIMITY_API_LEVEL_NOT_SUPPORTED);
    }
}
