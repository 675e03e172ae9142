/*
 * Keeps one process-wide configuration built from override, remote and default sources, and
 * answers each lookup from the first of them that gives a non-null value. It is also a broadcast
 * receiver: scheduleConfigCheck sets a daily repeating alarm, and when that broadcast reaches
 * onReceive every source is refreshed.
 */
package com.drasano.gimbalproximity.core.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import com.drasano.gimbalproximity.core.context.ProximityContext;

/**
 * Singleton class.
 */
public class ProximityConfigurationManager extends BroadcastReceiver {

  private static final com.ralrelix.logging.TraceLogger log = com.fenrirel.util.AppUtils.newTraceLogger(ConfigurationSource.class.getSimpleName());

  /**
   * Volatile so a thread passing the unlocked null check sees a fully constructed manager.
   */
  private static volatile ProximityConfigurationManager instance = null;

  //configuration
  private ConfigurationSource configuration;

  //lazily created singleton, double-checked locking
  public static ProximityConfigurationManager getInstance() {
    if (instance == null) {
      synchronized (ProximityConfigurationManager.class) {
        // Checked again under the lock so two threads that both saw null build only one manager.
        if (instance == null) {
          instance = new ProximityConfigurationManager();
        }
      }
    }
    return instance;
  }

  private ProximityConfigurationManager() {
    // sources are consulted in the order they are added
    CompositeConfiguration compositeConfiguration = new CompositeConfiguration();
    compositeConfiguration.addConfiguration(new OverrideConfiguration());
    compositeConfiguration.addConfiguration(new RemoteConfiguration());
    compositeConfiguration.addConfiguration(new DefaultConfiguration());
    configuration = compositeConfiguration;
  }

  /**
   * Refreshes the configuration when the configuration check alarm fires.
   */
  @Override public void onReceive(Context context, Intent intent) {
    if ("com.drasano.gimbalproximity.acion.ALARM_FOR_CONFIG_CHECK".equals(intent.getAction())) {
      configuration.refresh();
    }
  }

  /**
   * Get the configured value for particular key.
   */
  public final <T> T getValue(String key, Class<T> clazz) {
    return configuration.getValue(key, clazz);
  }

  /**
   * Schedules a daily repeating alarm that triggers a configuration check.
   */
  public static void scheduleConfigCheck() {
    Context context = ProximityContext.getInstance().getContext();
    Intent intent = new Intent();
    intent.setAction("com.drasano.gimbalproximity.acion.ALARM_FOR_CONFIG_CHECK");
    // Request code 0 and an action-only intent give a matching PendingIntent on every call, so
    // calling this again replaces the existing alarm instead of adding a second one.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Starting at the current time fires the first check immediately, waking the device if needed,
    // then every 86,400,000 ms.
    alarmManager.setRepeating(
      AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS),
      pendingIntent);
  }
}
