/*
 * Passes the outcome of a place deletion to the API caller. Success carries null because the
 * service result is Void. A service error code becomes the mapped context-connector error's code
 * and message.
 */
package com.dorrizo.usercontext.handlers;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

final class DeletePlaceCallback implements ServiceCallback<Void> {
	private Callback callback;

	DeletePlaceCallback(Callback callback) {
		this.callback = callback;
	}
	
	@Override
	public void success(Void result) {
		callback.success(null);
	}	
	
	@Override
	public void failure(int errorCode, String errorMessage) {
		ContextConnectorError error = AppUtils.toContextError(errorCode);
		callback.failure(error.getErrorCode(), error.getErrorMessage());
	}
	
}
