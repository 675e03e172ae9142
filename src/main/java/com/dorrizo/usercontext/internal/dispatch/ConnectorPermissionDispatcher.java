package com.dorrizo.usercontext.internal.dispatch;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.listeners.ListenerRegistry;

/**
 * Dispatches notifications of permission changes.
 */
public class ConnectorPermissionDispatcher extends ListenerRegistry<ConnectorPermissionChangeListener> {

	private static Logger log = AppUtils.newLogger(ConnectorPermissionDispatcher.class.getName());


	/**
	 * Adds a listener to the dispatcher.
	 *
	 * @param listener The listener to be added.
	 */
	public synchronized final void addListener(ConnectorPermissionChangeListener listener) {
		// The registry stores a wrapper, paired with the caller's listener through replace. The
		// method is synchronized so concurrent adds cannot interleave.
		replace(listener, new ConnectorPermissionListenerWrapper(listener));
	}

	/**
	 * Sends notification of a permission change.
	 *
	 * @param enabled The permission state to be dispatched.
	 */
	public final void dispatchPermissionChanged(Boolean enabled) {
		for (ConnectorPermissionChangeListener listener : getListeners()) {
			try {
				// The boxed flag is passed through unchanged, including null. A throwing listener
				// does not stop delivery to the others.
				listener.permissionChanged(enabled);
			} catch (Exception e) {
				log.error("Listener failed", e);
			}
		}
	}
}
