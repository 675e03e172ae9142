package com.dorrizo.usercontext.internal.dispatch;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.PermissionChangeListener;
import com.dorrizo.usercontext.listeners.ListenerRegistry;
import com.dorrizo.usercontext.protocol.ContextConnectorPermissions;

/**
 * Dispatches notification of permission changes.
 *
 */
public class PermissionDispatcher extends ListenerRegistry<PermissionChangeListener> {

	private static Logger log = AppUtils.newLogger(PermissionDispatcher.class.getName());

	/**
	 * Sends notification of a permission change.
	 *
	 * @param permission The permission to be dispatched.
	 */
	public final void dispatchPermissionChanged(ContextConnectorPermissions permission) {
		// Each listener is called in turn. An Exception from one is logged so the rest still
		// receive the permission.
		for (PermissionChangeListener listener : getListeners()) {
			try {
				listener.permissionChanged(permission);
			} catch (Exception e) {
				log.error("Listener failed", e);
			}
		}
	}

}
