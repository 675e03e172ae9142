/*
 * Enable strategy used when the app has custom opt-in. A user who does not exist is first
 * registered with the user service, then the application is registered with the API client's
 * registration info. An unregistered user goes straight to the application step. Enabled and
 * disabled users get success at once, with no request. Failures are mapped through
 * AppUtils.toContextError.
 */
package com.dorrizo.usercontext.impl.core;

import android.app.Activity;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.impl.ApiClient;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

public final class ServerEnableStrategy implements EnableStrategy {

	private final ContextRequest core;
	private final ApiClient apiClient;

	public ServerEnableStrategy(final ContextRequest core, final ApiClient apiClient) {
		this.core = core;
		this.apiClient = apiClient;
	}

	@Override
	public void enableNewUser(final Callback<Void> callback, final Activity activity) {
    	// Two-step chain: the application is registered only after the user service reports
    	// success, and a user-service failure ends the flow.
    	core.getUserService().register(new ServiceCallback<User>() {
			@Override
			public void success(final User user) {
				registerUser(callback);
			}

			@Override
			public void failure(final int errorCode, final String errorMessage) {
				// Only the mapped code and message reach the caller; the service's own message is
				// dropped.
				final ContextConnectorError mappedError = AppUtils.toContextError(errorCode);
				callback.failure(mappedError.getErrorCode(), mappedError.getErrorMessage());
			}
		});
		
	}

	@Override
	public void enableUnregistered(final Callback<Void> callback, final Activity activity) {
		registerUser(callback);
	}

	@Override
	public void enableEnabled(final Callback<Void> callback, final Activity activity) {
		callback.success(null);
		
	}

	@Override
	public void enableDisabled(final Callback<Void> callback, final Activity activity) {
		// A disabled user also gets success here, with no request and no change of state.
		callback.success(null);
		
	}
		
	private void registerUser(final Callback<Void> callback) {
		final ApplicationInfo applicationInfo = this.core.getApplicationInfo();
		// UserRegistrationCallback reports success with a null result and maps failures the same
		// way as above.
		applicationInfo.register(apiClient.getRegistrationInfo(), new UserRegistrationCallback(applicationInfo, callback));
	}
}
