package com.ralrelix.proximity;

import android.app.Application;
import android.content.Context;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.ProximityInternal;
import com.drasano.gimbalproximity.core.ProximityInternalImpl;
import com.drasano.gimbalproximity.core.ProximityInternalWrapper;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.exception.ProximityException;

/**
 * Proximity Api implementation.
 */
public final class Proximity {

  /** The engine. */
  private static  ProximityInternal engine;

  /** for debugging purpose. */
  private static Logger log = AppUtils
      .newLogger(Proximity.class.getSimpleName());

  /**
   * Initialize.
   *
   * @param context the context
   * @param appid the appid
   * @param appSecret the app secret
   */
  public static void initialize(Context context, String appid, String appSecret)
      {
    // Only ProximityException is caught and logged. Other exceptions reach the caller.
    try {
      // The context holder is set before the engine initializes.
      ProximityContext.initialize(context);
      Proximity.getEngine().initialize(context, appid, appSecret);
    } catch (ProximityException e) {
      log.error(" Initialize api failed with errorCode = " + e.getErrorCode() + " Error Message = " + e.getErrorMessage());
    }

  }

  /**
   * Start service.
   *
   * @param listener the listener
   */
  public static void startService(ProximityListener listener) {
    try {
      Proximity.getEngine().startService(listener);
    } catch (ProximityException e) {
      // Failures here are reported through the caller's listener instead of the log.
      listener.startServiceFailed(e.getErrorCode(), e.getErrorMessage());
    }
  }

  /**
   * Stop service.
   */
  public static void stopService()  {
    try {
      Proximity.getEngine().stopService();
    } catch (ProximityException e) {
      log.error("stopService api failed with errorCode = " + e.getErrorCode() + " Error Message = " + e.getErrorMessage());
    }
  }

  /**
   * Returns the ProximityAppInfo.
   * @return ProximityAppInfo
   */
  public static ProximityAppInfo currentAppInfo() {

    // The result stays null when the engine call fails.
    ProximityAppInfo appInfo = null;
    try {
      appInfo = Proximity.getEngine().currentAppInfo();
    } catch (ProximityException e) {
      log.error("currentAppInfo api failed with errorCode = " + e.getErrorCode() + " Error Message = " + e.getErrorMessage());
    }
    return appInfo;
  }

  /**
   * Optimizes bluetooth scanning using the application's lifecycle.
   * @param application
   */
  public static void optimizeWithApplicationLifecycle(Application application)  {
    try {
      Proximity.getEngine().optimizeBTScanningInForeground(application);
    } catch (ProximityException e) {
      log.error("optimizeWithApplicationLifecycle api failed with errorCode = " + e.getErrorCode() + " Error Message = " + e.getErrorMessage());
    }
  }

  /**
   * Gets the engine.
   *
   * @return the engine
   */
  private static synchronized ProximityInternal getEngine() {
    // The method is synchronized so concurrent first calls create a single engine.
    if (engine == null) {
      engine = new ProximityInternalWrapper(new ProximityInternalImpl());
    }
    return engine;
  }

}
