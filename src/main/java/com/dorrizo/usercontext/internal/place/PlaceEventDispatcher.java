package com.dorrizo.usercontext.internal.place;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.PlaceEventListener;
import com.dorrizo.usercontext.listeners.ListenerRegistry;
import com.dorrizo.usercontext.impl.GeofencePermission;
import com.dorrizo.usercontext.listeners.PlaceEventSink;
import com.dorrizo.usercontext.protocol.PlaceEvent;

/**
 * Dispatches place events to listeners.
 */
public class PlaceEventDispatcher extends ListenerRegistry<PlaceEventListener> implements PlaceEventSink {

	private static Logger log = AppUtils.newLogger(PlaceEventDispatcher.class.getName());


	private GeofencePermission availability;

	/**
	 * Constructor
	 *
	 * @param availability Provides the permission status.
	 */
	public PlaceEventDispatcher(GeofencePermission availability) {
		this.availability = availability;
	}

	/**
	 * Adds a listener to the dispatcher.
	 *
	 * @param listener The listener to be added.
	 */
	public synchronized final void addListener(PlaceEventListener listener) {
		// The registry keeps a wrapper paired with the listener through replace. The method is
		// synchronized so concurrent adds cannot interleave.
		replace(listener, new PlaceEventListenerWrapper(listener));
	}

	/**
	 * Sends notification of a place event.
	 *
	 * @param event The event to be dispatched.
	 */
	@Override
	public final void dispatchPlaceEvent(PlaceEvent event) {
		// Availability is checked once per event, before the loop. While geofence permission is
		// unavailable, events are dropped rather than held for later delivery.
		if (this.availability.isAllowed()) {
			for (PlaceEventListener listener : getListeners()) {
				try {
					// An Exception from one listener is logged, and the others still receive the
					// event.
					listener.placeEvent(event);
				} catch (Exception e) {
					log.error("Listener failed", e);
				}
			}
		}
	}

}
