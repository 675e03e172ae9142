/*
 * Delivers a permission value to each listener this collection yields on iteration, catching any
 * Exception per listener so that one failing listener is logged and the rest are still called.
 */
package com.dorrizo.usercontext.listeners;

import com.zalsavo.faar.service.util.WeakReferenceCollection;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.ConnectorPermissionChangeListener;

public class PermissionChangeNotifier extends WeakReferenceCollection<ConnectorPermissionChangeListener> {
  private static final Logger logger = AppUtils.newLogger(PermissionChangeNotifier.class.getName());

  public final void dispatchPermissionChanged(boolean value) {
    for (ConnectorPermissionChangeListener listener : this) {
      try {
        listener.permissionChanged(value);
      } catch (Exception e) {
        // Only the listener's class name is logged, and the caught exception is not passed to the
        // logger.
        logger.warn("Listener failed:  {}", listener.getClass().getName());
      }
    }
  }

}
