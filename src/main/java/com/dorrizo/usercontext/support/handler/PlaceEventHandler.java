/*
 * Checks registration first and then geofencing, and fails at once with NOT_REGISTERED_ERROR or
 * NO_LOCATION_PERMISSION. Otherwise it chains two asynchronous calls: place events come from the
 * listener registry, and only then do organization places come from the dispatcher. The second
 * callback matches each event to a place by id and attaches a converted Place before it passes the
 * list on. Relay forwards a failure from either step unchanged.
 */
package com.dorrizo.usercontext.support.handler;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.client.registry.ClientRegistry;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.place.sighting.visit.SightingMonitor;
import com.zalsavo.faar.service.places.ListenerRegistry;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.internal.converters.OrganizationPlaceConverter;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.PlaceEvent;

import java.util.List;

/**
 * Loads the user's latest place events from the backend, each with its organization place, while
 * the application is registered and geofencing is allowed.
 */
public class PlaceEventHandler {
  private final ApplicationInfo application;
  private final CallbackDispatcher places;
  private final ListenerRegistry registry;
  private final GeofenceControl geofence;

  public PlaceEventHandler(SightingMonitor beaconMonitor, ClientRegistry clientRegistry, ApplicationInfo application,
      CallbackDispatcher places, ListenerRegistry registry, GeofenceControl geofence) {
    this.application = application;
    this.places = places;
    this.registry = registry;
    this.geofence = geofence;
  }

  public void loadLatestPlaceEvents(final Callback<List<PlaceEvent>> callback) {
    // Registration is checked first, so an unregistered app with geofencing off gets code 14, not
    // code 5.
    if (!application.isRegistered()) {
      callback.failure(ContextConnectorError.NOT_REGISTERED_ERROR.getErrorCode(),
          ContextConnectorError.NOT_REGISTERED_ERROR.getErrorMessage());
    } else if (!geofence.isGeofencingEnabled()) {
      callback.failure(ContextConnectorError.NO_LOCATION_PERMISSION.getErrorCode(),
          ContextConnectorError.NO_LOCATION_PERMISSION.getErrorMessage());
    } else {
      registry.getPlaceEvents(new Relay<List<PlaceEvent>>(callback) {
        @Override
        public void success(final List<PlaceEvent> events) {
          // Runs only after events arrive. The events parameter is final so that this nested
          // callback can read it.
          places.getOrganizationPlaces(new Relay<List<OrganizationPlace>>(callback) {
            @Override
            public void success(List<OrganizationPlace> known) {
              OrganizationPlaceConverter converter = new OrganizationPlaceConverter();
              // This costs events × places comparisons, so 20 events and 50 places give 1000
              // checks. If two places share an id, the later one in the list wins because setPlace
              // overwrites.
              for (PlaceEvent event : events) {
                for (OrganizationPlace place : known) {
                  // A null place id is skipped before equals is called, and Long.equals returns
                  // false for a null event id.
                  if (place.getId() != null && place.getId().equals(event.getPlaceId())) {
                    event.setPlace(converter.toPlace(place));
                  }
                }
              }
              // Returns the same list, changed in place. Events with no matching place keep
              // whatever place they already had.
              callback.success(events);
            }
          });
        }
      });
    }
  }

  /** Passes a failure on to the caller's callback. */
  private abstract static class Relay<T> implements ServiceCallback<T> {
    /**
     * Typed Callback<?> because only failure goes through here, while each anonymous subclass
     * supplies success.
     */
    private final Callback<?> callback;

    Relay(Callback<?> callback) {
      this.callback = callback;
    }

    @Override
    public void failure(int errorCode, String errorMessage) {
      callback.failure(errorCode, errorMessage);
    }
  }
}
