package com.dorrizo.usercontext.internal.place;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.dorrizo.usercontext.PlaceListener;
import com.dorrizo.usercontext.listeners.ListenerRegistry;
import com.dorrizo.usercontext.impl.GeofencePermission;
import com.dorrizo.usercontext.internal.converters.places.PrivatePlaceConverter;
import com.dorrizo.usercontext.listeners.PlaceChangeSink;
import com.dorrizo.usercontext.protocol.Place;

/**
 * Dispatches place changes to listeners.
 */
public class PlaceChangeDispatcher extends ListenerRegistry<PlaceListener> implements PlaceChangeSink {

	private static Logger log = AppUtils.newLogger(PlaceChangeDispatcher.class.getName());


	private GeofencePermission availability;

	private PrivatePlaceConverter placeConverter;

	/**
	 * Constructor
	 *
	 * @param placeConverter    The converter used to translate on the wire place representations to protocol Places.
	 * @param availability Provides the permission status.
	 */
	public PlaceChangeDispatcher(PrivatePlaceConverter placeConverter,
			GeofencePermission availability) {
		this.placeConverter = placeConverter;
		this.availability = availability;
	}

	/**
	 * Adds a listener to the dispatcher.
	 *
	 * @param listener The listener to be added.
	 */
	public synchronized final void addListener(PlaceListener listener) {
		// The registry keeps a wrapper paired with the listener through replace. The method is
		// synchronized so concurrent adds cannot interleave.
		replace(listener, new PlaceListenerWrapper(listener));
	}

	/**
	 * Sends notification of a place change.
	 *
	 * @param placeOnWire The place to be dispatched.
	 */
	@Override
	public final void dispatchPlaceChanged(PrivatePlace placeOnWire) {
		// The wire place is converted only when permission is available. Conversion happens once
		// per change, and every listener receives the same converted instance.
		if (this.availability.isAllowed()) {
			Place place = this.placeConverter.toPlace(placeOnWire);

			for (PlaceListener listener : getListeners()) {
				try {
					// A listener that throws is logged, and delivery continues to the rest.
					listener.placeChanged(place);
				} catch (Exception e) {
					log.error("Listener failed", e);
				}
			}
		}
	}


	@Override
	public final void dispatchPlaceDeleted(Long placeId) {
		// Deletions are gated by the same availability check as changes. Without permission,
		// listeners never learn of the deletion.
		if (this.availability.isAllowed()) {
			for (PlaceListener listener : getListeners()) {
				try {
					listener.placeDeleted(placeId);
				} catch (Exception e) {
					log.error("Listener failed", e);
				}
			}
		}		
	}

}
