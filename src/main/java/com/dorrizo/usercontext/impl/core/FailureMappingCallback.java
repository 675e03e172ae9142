package com.dorrizo.usercontext.impl.core;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

/**
 * Passes success on (without the registered user) and maps every failure code with AppUtils.toContextError. The
 * caller sees only ContextConnectorError codes and messages; the original message is dropped.
 */
final class FailureMappingCallback implements ServiceCallback<User> {

	private ServiceCallback<Void> delegate;

	FailureMappingCallback(final ServiceCallback<Void> delegate) {
		this.delegate = delegate;
	}

	@Override
	public void success(final User result) {
		delegate.success(null);
	}

	@Override
	public void failure(final int errorCode, final String errorMessage) {
		final ContextConnectorError contextError = AppUtils.toContextError(errorCode);
		delegate.failure(contextError.getErrorCode(), contextError.getErrorMessage());
	}

}
