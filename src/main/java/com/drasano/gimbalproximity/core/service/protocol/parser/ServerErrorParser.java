package com.drasano.gimbalproximity.core.service.protocol.parser;

import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.service.protocol.ServerError;

/** Reads a server error body; a body that is not one gives code 0 with the body as reason. */
public class ServerErrorParser {
    public ServerError parse(String body) {
        try {
            ServerError error = AppUtils.fromJson(body, ServerError.class);
            if (error != null) {
                return error;
            }
        } catch (RuntimeException notJson) {
            // falls through to the plain-text error
        }
        ServerError error = new ServerError();
        error.setReason(body);
        return error;
    }
}
