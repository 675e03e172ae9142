package com.dorrizo.usercontext.impl.core;

import android.app.Activity;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.impl.consent.ConsentRegistry;

/** Enable when the user has already accepted the privacy consent: no UI, the user and application are registered. */
public final class LocalEnableStrategy implements EnableStrategy {
  private final ContextRequest core;
  private final ConsentRegistry consentRegistry;

  public LocalEnableStrategy(ContextRequest core, ConsentRegistry consentRegistry) {
    this.core = core;
    this.consentRegistry = consentRegistry;
  }

  @Override
  public void enableNewUser(Callback<Void> callback, Activity activity) {
    consentRegistry.register(callback);
  }

  @Override
  public void enableUnregistered(Callback<Void> callback, Activity activity) {
    consentRegistry.register(callback);
  }

  @Override
  public void enableEnabled(Callback<Void> callback, Activity activity) {
    callback.success(null);
  }

  /** A registered application the user's subscription no longer covers registers again. */
  @Override
  public void enableDisabled(Callback<Void> callback, Activity activity) {
    consentRegistry.register(callback);
  }
}
