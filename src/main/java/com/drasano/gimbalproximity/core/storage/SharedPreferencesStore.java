/*
 * Wraps one private SharedPreferences file, chosen by name, as a typed key-value store. Each
 * instance has its own lock around get, put and clear, so the lock orders calls made through one
 * object only, not through other stores opened on the same name. A maxSize of 0, the default,
 * means no bound.
 */
package com.drasano.gimbalproximity.core.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.errors.AdvertisementException;
import com.drasano.gimbalproximity.core.errors.ErrorCode;

/**
 * Every value is stored as a String. The five wrapper types use toString, and other types go
 * through AppUtils.toJson. Values are parsed back by the requested class.
 */
public final class SharedPreferencesStore<T> implements Preferences<T> {

  private String preferencesName;
  private SharedPreferences preferences;
  private Lock lock;

  /** At most maxSize entries are kept; a new key that would pass it first empties the store. */
  private int maxSize;

  public SharedPreferencesStore(String preferencesName, int maxSize) {
    this(preferencesName);
    this.maxSize = maxSize;
  }

  public SharedPreferencesStore(String preferencesName) {
    this.preferencesName = preferencesName;
    this.preferences =
      ProximityContext.getInstance().getContext().getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
    lock = new ReentrantLock();
  }

  @SuppressWarnings("unchecked")
  @Override public final T get(String key, Class<T> clazz) {
    lock.lock();
    // A missing key yields the sentinel, and get then returns null without parsing.
    String result = this.preferences.getString(key, "does_not_exist");
    lock.unlock();
    if ("does_not_exist".equals(result)) {
      return null;
    } else {
      return (T) parseValue(clazz, result);
    }
  }

  /**
   * String gives the text back unchanged; Long, Double, Boolean and Integer use their parse
   * methods; any other class is read as JSON. Any failure, such as reading "abc" as Long, becomes
   * AdvertisementException with the JSON parse code. Boolean never fails: any text but "true", in
   * any case, gives false.
   */
  private static Object parseValue(Class type, String v) {
    Object value = v;

    try {
      if (type != String.class) {
        if (type == Long.class) {
          value = new Long(Long.parseLong(v));
        } else if (type == Double.class) {
          value = new Double(Double.parseDouble(v));
        } else if (type == Boolean.class) {
          value = new Boolean(Boolean.parseBoolean(v));
        } else if (type == Integer.class) {
          value = new Integer(Integer.parseInt(v));
        } else {
          value = com.fenrirel.util.AppUtils.fromJson(v, type);
        }
      }
    }
    catch (Exception e) {
      throw new AdvertisementException(ErrorCode.PROXIMITY_INTERNAL_JSON_PARSE_ERROR);
    }

    return value;
  }

  @Override public void put(String key, T value) {
    // Only a new key can trigger the wipe. With maxSize 2500 and 2500 keys stored, a 2501st key
    // clears all entries first, leaving just that one; overwriting an existing key never clears.
    if (maxSize > 0 && !preferences.contains(key) && size() >= maxSize) {
      clear();
    }
    lock.lock();
    try {
      SharedPreferences.Editor editor = this.preferences.edit();
      // These are exact class checks, so other types, Float for example, are written as JSON.
      if (value.getClass() == String.class || value.getClass() == Long.class || value.getClass() == Double.class
          || value.getClass() == Boolean.class || value.getClass() == Integer.class) {
        editor.putString(key, value.toString());
      } else {
        editor.putString(key, com.fenrirel.util.AppUtils.toJson(value));
      }
      editor.commit();
    }
    catch (Exception e) {
      //ignore for parse failure
    }
    lock.unlock();
  }

  @SuppressLint("CommitPrefEdits")
  @Override public void remove(String key) {
    SharedPreferences.Editor editor = this.preferences.edit();
    editor.remove(key);
    editor.commit();
  }

  @SuppressLint("CommitPrefEdits") @Override public void clear() {
    lock.lock();
    SharedPreferences.Editor editor = this.preferences.edit();
    editor.clear();
    editor.commit();
    lock.unlock();
  }

  @Override public int size() {
    // Counts every key in the file, including ones written by other instances using the same name.
    return this.preferences.getAll().size();
  }

  @SuppressWarnings("unchecked")
  @Override public List<T> getAll(Class<T> clazz) {
    List<T> list = new ArrayList<T>();
    // Every value is cast to String, which holds for entries written by put.
    Collection<String> values = (Collection<String>) this.preferences.getAll().values();
    for (String value : values) {
      T v = (T)parseValue(clazz, value);
      if (v != null) {
        list.add(v);
      }
    }
    return list;
  }
}
