/*
 * Passes a place service's create result back to the API caller. A created PrivatePlace is
 * converted to an API place with the supplied converter. A service error code is mapped to a
 * context-connector error, and that error's own code and message are passed on.
 */
package com.dorrizo.usercontext.handlers;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.internal.converters.places.PrivatePlaceConverter;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

final class CreatePlaceCallback implements ServiceCallback<PrivatePlace> {
	private Callback callback;
    private PrivatePlaceConverter converter;

	CreatePlaceCallback(Callback callback, PrivatePlaceConverter converter) {
		this.callback = callback;
        this.converter = converter;
	}
	
	@Override
	public void success(PrivatePlace privatePlace) {
		callback.success(converter.toPlace(privatePlace));
	}

	@Override
	public void failure(int errorCode, String errorMessage) {
		ContextConnectorError error = AppUtils.toContextError(errorCode);
		callback.failure(error.getErrorCode(), error.getErrorMessage());
    }
}
