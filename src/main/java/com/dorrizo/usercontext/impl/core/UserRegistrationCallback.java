package com.dorrizo.usercontext.impl.core;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.protocol.ApplicationCredentials;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

/**
 * Reports the application's registration, which the application info has already stored, as
 * success. Failures are mapped to ContextConnectorError.
 */
final class UserRegistrationCallback implements ServiceCallback<ApplicationCredentials> {
	private ApplicationInfo applicationInfo;
	private Callback<Void> callback;

	UserRegistrationCallback(final ApplicationInfo applicationInfo, final Callback<Void> callback) {
		this.applicationInfo = applicationInfo;
		this.callback = callback;
	}

	@Override
	public void success(final ApplicationCredentials result) {
		// The registration is stored before this runs, so the caller's success sees the new state.
		callback.success(null);
	}

	@Override
	public void failure(final int errorCode, final String errorMessage) {
		final ContextConnectorError mappedError = AppUtils.toContextError(errorCode);
		callback.failure(mappedError.getErrorCode(), mappedError.getErrorMessage());
	}
}
