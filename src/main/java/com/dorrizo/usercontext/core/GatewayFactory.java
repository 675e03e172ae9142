/*
 * Keeps the time zone id and a list of time zone update times in private shared preferences, read
 * and written through LocalStorage. The update times are held as one comma-joined string, and
 * every write is committed before the method returns.
 */
package com.dorrizo.usercontext.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelix.android.util.TimeProvider;
import com.dorrizo.usercontext.storage.LocalStorage;

import java.util.ArrayList;
import java.util.List;

/** LocalStorage kept in the "com.dorrizo.usercontext.gateway" preferences. */
public class GatewayFactory implements LocalStorage {
  private static final String TIME_ZONE_ID = "TIME_ZONE_ID";
  private static final String TIME_ZONE_UPDATES = "TIME_ZONE_UPDATES";

  private final SharedPreferences prefs;
  private final TimeProvider clock;

  public GatewayFactory(Context context, TimeProvider clock) {
    this.prefs = context.getSharedPreferences("com.dorrizo.usercontext.gateway", Context.MODE_PRIVATE);
    this.clock = clock;
  }

  @Override
  public List<Long> getTimeZoneUpdateTimes() {
    List<Long> times = new ArrayList<Long>();
    // An unset key gives an empty string, whose split yields one empty piece that the length check
    // skips; e.g. "100,200" gives [100, 200].
    for (String t : prefs.getString(TIME_ZONE_UPDATES, "").split(",")) {
      if (t.length() > 0) times.add(Long.valueOf(t));
    }
    return times;
  }

  @Override
  public void setTimeZoneUpdateTimes(List<Long> times) {
    StringBuilder sb = new StringBuilder();
    for (Long t : times) sb.append(sb.length() == 0 ? "" : ",").append(t);
    prefs.edit().putString(TIME_ZONE_UPDATES, sb.toString()).commit();
  }

  @Override
  public String getTimeZoneId() {
    return prefs.getString(TIME_ZONE_ID, null);
  }

  @Override
  public void saveTimeZoneId() {
    // Stores the clock's current zone id, not one passed in.
    prefs.edit().putString(TIME_ZONE_ID, clock.getTimeZone().getID()).commit();
  }

  @Override
  public void clear() {
    prefs.edit().clear().commit();
  }
}
