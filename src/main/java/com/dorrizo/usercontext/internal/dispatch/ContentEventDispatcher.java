package com.dorrizo.usercontext.internal.dispatch;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.ContentListener;
import com.dorrizo.usercontext.listeners.ListenerRegistry;
import com.dorrizo.usercontext.protocol.ContentEvent;

/**
 * Dispatches content events to listeners.
 */
public class ContentEventDispatcher extends ListenerRegistry<ContentListener> {

	private static Logger log = AppUtils.newLogger(ContentEventDispatcher.class
			.getName());

	/**
	 * Adds a listener to the dispatcher.
	 * 
	 * @param listener
	 *            The listener to be added.
	 */
	public synchronized final void addListener(ContentListener listener) {
		// The registry keeps a wrapper paired with the listener itself through replace. The method
		// is synchronized so concurrent adds cannot interleave.
		replace(listener, new ContentListenerWrapper(listener));
	}

	/**
	 * Sends notification of content event arrived.
	 * 
	 * @param event
	 *            The event to be dispatched.
	 */
	public final void dispatchContentEvent(ContentEvent event) {
		for (ContentListener listener : getListeners()) {
			// A listener that throws is logged and skipped, and the remaining listeners are still
			// notified.
			try {
				listener.contentEvent(event);
			} catch (Exception e) {
				log.error("Listener failed", e);
			}
		}
	}

}
