/*
 * Binds to and then starts a service in the caller's own package, located by an intent action, and
 * logs the outcome. The connection is built from the caller's callback once in the constructor, so
 * repeated startLocalService calls reuse the same connection object.
 */
package com.dorrizo.usercontext.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;

public class LocalServiceConnector {
  private static final TraceLogger logger = AppUtils.newTraceLogger(LocalServiceConnector.class.getName());
  private static final Logger errorLogger = AppUtils.newLogger(LocalServiceConnector.class.getName());

  private final Context context;
  private final LocalServiceConnection connection;
  private final String action;

  public LocalServiceConnector(final Context context,
                               final LocalServiceCallback callback,
                               final String action)
  {
    super();

    this.context = context;
    this.action = action;
    this.connection = new LocalServiceConnection(callback);
  }

  /**
   * Start LocalService
   */
  public final void startLocalService()
  {
    final Intent startIntent = new Intent(action);
    // Pinning the package keeps the action intent from matching services in other apps; on newer
    // Android versions bindService also rejects a purely implicit intent.
    startIntent.setPackage(context.getPackageName());
    // startService follows only a successful bind, so the service also runs as a started service
    // beyond the binding.
    if (context.bindService(startIntent, connection, Context.BIND_AUTO_CREATE)) {
      ComponentName name = context.startService(startIntent);
      errorLogger.info("Local Service was started by " + name.getPackageName() + " application");
    } else {
      errorLogger.error("Local Service binding failed: " + action);
    }
  }
}
