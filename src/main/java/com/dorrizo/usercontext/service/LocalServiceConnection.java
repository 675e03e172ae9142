/*
 * Android ServiceConnection that casts the bound binder to ContextRequest and passes it to the
 * callback.
 */
package com.dorrizo.usercontext.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorrizo.usercontext.connector.ContextRequest;

/** Hands the context service's local binder to the callback once bound. */
final class LocalServiceConnection implements ServiceConnection {
  private final LocalServiceCallback callback;

  LocalServiceConnection(LocalServiceCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    // The cast throws ClassCastException unless the returned binder object implements
    // ContextRequest, which a binder from another process does not.
    callback.serviceConnected((ContextRequest) binder);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }
}
