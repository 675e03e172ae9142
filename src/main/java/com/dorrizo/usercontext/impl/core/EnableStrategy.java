package com.dorrizo.usercontext.impl.core;

import android.app.Activity;

import com.dorrizo.usercontext.Callback;

/** How enable proceeds, one method per state of the user and application. */
public interface EnableStrategy {
  void enableNewUser(Callback<Void> callback, Activity activity);

  void enableUnregistered(Callback<Void> callback, Activity activity);

  void enableEnabled(Callback<Void> callback, Activity activity);

  void enableDisabled(Callback<Void> callback, Activity activity);
}
