/*
 * Starts the context service when the device finishes booting and stops it on shutdown, addressing
 * it by the action from UserContextProperties. Any other broadcast action is ignored.
 */
package com.dorrizo.usercontext.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.util.UserContextProperties;

public class UserContextServiceStartStopReceiver extends BroadcastReceiver {
  private static final TraceLogger logger = AppUtils.newTraceLogger(UserContextServiceStartStopReceiver.class.getName());

  public UserContextServiceStartStopReceiver()
  {
    super();
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String packageName = context.getPackageName();
    final UserContextProperties ucp = new UserContextProperties(context);
    final Intent serviceIntent = new Intent(ucp.getContextServiceAction());
    // Start and stop use the same package-pinned intent shape, so stopService targets the same
    // service of this app that startService launched.
    serviceIntent.setPackage(packageName);

    if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
      context.startService(serviceIntent);
    }
    else if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {
      context.stopService(serviceIntent);
    }
  }
}
