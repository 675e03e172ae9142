/*
 * Declares the getters through which the SDK's parts reach the service's shared components, from
 * user and application records to location, places, profiles, content and event logging. Most
 * getters are abstract and return whatever instance the implementation holds; the three default
 * methods derive their objects from other getters. getProfileStore returns the profile manager
 * itself, so both names reach one object. getPointOfInterestClient and getStatusProvider instead
 * build a new object on each call, wrapping the device locator and this context respectively.
 */
package com.dorrizo.usercontext.connector;

import com.fenrirel.denali.DenaliBridge;
import com.fenrirel.poi.PointOfInterestClient;
import com.zalsavo.faar.service.DeviceInfoManager;
import com.zalsavo.faar.service.gcm.PushSyncHandler;
import com.zalsavo.faar.service.location.LocationController;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.location.policy.IntervalPolicy;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.profile.ProfileUploadService;
import com.zalsavo.faar.service.profiling.ProfileStore;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.zalsavo.faar.service.sensor.ListenerRegistry;
import com.zalsavo.faar.service.user.UserApplicationStore;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.zalsavo.faar.service.cache.privateapi.ContentCache;
import com.zalsavo.faar.service.client.ClientRegistryStrategy;
import com.zalsavo.faar.service.content.ContentManager;
import com.zalsavo.faar.service.http.HttpEventSink;
import com.zalsavo.faar.service.sync.DataSyncManager;
import com.dorrizo.usercontext.connector.mapping.ContextMapper;
import com.dorrizo.usercontext.core.activity.ActivityProcessor;
import com.dorrizo.usercontext.core.activity.context.provider.ContextProvider;
import com.dorrizo.usercontext.core.recording.user.UserContextRecorder;
import com.zalsavo.faar.core.UserContextManager;
import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.service.client.registry.ClientRegistry;
import com.zalsavo.faar.service.events.EventLogWriter;
import com.zalsavo.faar.service.gcm.PushReceiver;
import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.place.sighting.visit.SightingMonitor;
import com.zalsavo.faar.service.place.sighting.visit.VisitTracker;
import com.dorrizo.usercontext.internal.place.PlaceMonitoringFilters;
import com.dorrizo.usercontext.listeners.PlaceEventDispatcher;
import com.dorrizo.usercontext.listeners.PrivatePlaceDispatcher;
import com.dorrizo.usercontext.connector.callback.StatusProvider;

/**
 * The service context: hands out the SDK's components. Implemented by ServiceCore and by
 * GimbalService.LocalBinder.
 */
public interface ContextRequest {
  UserService getUserService();

  UserContextProperties getUserContextProperties();

  FaarPreferences getFaarPreferences();

  ApplicationInfo getApplicationInfo();

  UserApplicationStore getUserApplicationStore();

  LocationController getLocationController();

  /**
   * Returns the profile upload service; getProfileStore returns this same object.
   */
  ProfileUploadService getProfileManager();

  /** The profile manager also keeps the profile and custom attributes. */
  default ProfileStore getProfileStore() {
    // This compiles only because ProfileUploadService is a ProfileStore; an implementation that
    // overrides getProfileManager also changes what this returns.
    return getProfileManager();
  }

  ProfileBuilder getProfileBuilder();

  CallbackDispatcher getCallbackDispatcher();

  DeviceInfoManager getDeviceInfoManager();

  IntervalPolicy getIntervalPolicy();

  /**
   * This is also the source that getPointOfInterestClient wraps.
   */
  DenaliBridge getDeviceLocator();

  GeofenceControl getGeofenceControl();

  /**
   * The sensor package's ListenerRegistry, a different type from the places ListenerRegistry
   * returned by getServiceRegistry.
   */
  ListenerRegistry getListenerRegistry();

  PushSyncHandler getPushSyncHandler();

  /** The user's private points of interest, read from the context engine. */
  default PointOfInterestClient getPointOfInterestClient() {
    // Builds a new client on every call rather than caching one; it wraps whatever
    // getDeviceLocator returns at that moment.
    return new PointOfInterestClient(getDeviceLocator());
  }

  UserContextBackend getUserContextBackend();

  ContentManager getContentManager();

  /**
   * Typed as ClientRegistryStrategy, not a sensor type; ContextBroadcaster takes the same type as
   * its registry strategy.
   */
  ClientRegistryStrategy getSensorManager();

  DataSyncManager getDataSyncManager();

  ContentCache getContentCache();

  HttpEventSink getHttpEventSink();

  ActivityProcessor getActivityProcessor();

  ContextProvider getContextProvider();

  ContextMapper getContextMapper();

  UserContextRecorder getUserContextRecorder();

  PrivacyConsent getPrivacyConsent();

  ClientRegistry getClientRegistry();

  LocationMonitor getLocationMonitor();

  /**
   * Returns a SightingMonitor; ContextBroadcaster takes this type as its place source.
   */
  SightingMonitor getBeaconMonitor();

  VisitTracker getVisitTracker();

  PushReceiver getPushReceiver();

  /**
   * ConnectorManager builds its place event simulator on this dispatcher.
   */
  PlaceEventDispatcher getPlaceEventDispatcher();

  PrivatePlaceDispatcher getPrivatePlaceDispatcher();

  PlaceMonitoringFilters getPlaceMonitoringFilters();

  UserContextManager getUserContextManager();

  EventLogWriter getEventLogWriter();

  /** The user's private places on the backend. */
  com.zalsavo.faar.service.places.ListenerRegistry getServiceRegistry();

  default StatusProvider getStatusProvider() {
    // Also new on every call; StatusProvider reads this context's application info on each query,
    // so a fresh instance carries no stale state.
    return new StatusProvider(this);
  }
}
