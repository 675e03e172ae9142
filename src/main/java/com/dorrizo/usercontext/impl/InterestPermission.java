/*
 * Profile-interest consent stored under "INTEREST_PERMISSION". Each change also refreshes the
 * context client's user-context manager, once that client has been published. A missing-permission
 * failure is rethrown as NO_PROFILE_PERMISSION.
 */
package com.dorrizo.usercontext.impl;

import android.content.Context;

import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.privacy.ConsentManager;
import com.dorrizo.usercontext.protocol.AppNotEnabledException;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.NoPermissionException;

public final class InterestPermission extends ConsentManager {

	public InterestPermission(Context context) {
		super(context,"INTEREST_PERMISSION");
	}

	@Override
	protected void notifyEnabledChanged(final boolean isNowEnabled) {
		super.notifyEnabledChanged(isNowEnabled);
		if (AppUtils.contextClient != null) {
			AppUtils.contextClient.getUserContextManager().refresh();
		}
	}
	
	@Override
	public void ensureAccess() throws AppNotEnabledException, NoPermissionException {
		try {
			super.ensureAccess();
		} catch (NoPermissionException noPermissionException) {
			// Only NoPermissionException is remapped; AppNotEnabledException from the base check
			// propagates unchanged.
			throw new NoPermissionException(ContextConnectorError.NO_PROFILE_PERMISSION);
		}
	}

}
