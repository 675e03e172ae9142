package com.dorrizo.usercontext.storage;

import java.util.List;

/** Small persistent state of the user service: the last time zone sent and recent update times. */
public interface LocalStorage {
  List<Long> getTimeZoneUpdateTimes();

  void setTimeZoneUpdateTimes(List<Long> times);

  String getTimeZoneId();

  /** Stores the device's current time zone id as the one last sent. */
  void saveTimeZoneId();

  void clear();
}
