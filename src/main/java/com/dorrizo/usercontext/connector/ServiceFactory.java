/*
 * Gives consent code three core services, each looked up through ServiceCore.getInstance on every
 * call rather than held. The permission checker is a new object on each call, built on the core
 * itself, while the other two return whatever the core holds.
 */
package com.dorrizo.usercontext.connector;

import android.content.Context;

import com.zalsavo.faar.service.ServiceCore;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.dorrizo.usercontext.connector.listeners.PermissionChecker;

/** Hands the consent classes and plugins the core components they act on. */
public class ServiceFactory {
  private final Context context;

  public ServiceFactory(Context context) {
    this.context = context;
  }

  public PermissionChecker getPermissionChecker() {
    return new PermissionChecker(ServiceCore.getInstance(context));
  }

  public GeofenceControl getGeofenceControl() {
    return ServiceCore.getInstance(context).getGeofenceControl();
  }

  public ProfileBuilder getInterestsManager() {
    return ServiceCore.getInstance(context).getProfileBuilder();
  }
}
