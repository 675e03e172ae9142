/*
 * Returns an updated place to the API caller, converting the service's PrivatePlace with the
 * owning PlaceHandler's converter field, which is why it keeps a reference to the handler.
 * Failures become the mapped context-connector error's code and message.
 */
package com.dorrizo.usercontext.handlers;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

final class UpdatePlaceCallback implements ServiceCallback<PrivatePlace> {
	private Callback callback;
    private PlaceHandler handler;
	
	UpdatePlaceCallback(PlaceHandler handler, Callback callback) {
		this.handler = handler;
        this.callback = callback;
	}
	
	@Override
	public void success(PrivatePlace privatePlace) {
		callback.success(handler.converter.toPlace(privatePlace));
	}
	
	@Override
	public void failure(int errorCode, String errorMessage) {
		ContextConnectorError error = AppUtils.toContextError(errorCode);
		callback.failure(error.getErrorCode(), error.getErrorMessage());
	}
}
