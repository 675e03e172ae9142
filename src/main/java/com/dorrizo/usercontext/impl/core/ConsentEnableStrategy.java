/*
 * Runs enable behind an opt-in dialog: the new-user, unregistered and disabled states all go
 * through askConsent, while an enabled state succeeds at once without UI. askConsent skips the
 * dialog when ConsentStore already holds an acceptance. Within one process the user is asked until
 * they accept, and after a decline the next enable asks again. The callback is completed either by
 * the registration or by the decline.
 */
package com.dorrizo.usercontext.impl.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.connector.ContextConnector;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.impl.consent.ConsentRegistry;
import com.dorrizo.usercontext.impl.consent.ConsentStore;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

/**
 * Enable that first asks the user to opt in on the given activity, unless already accepted.
 * Accepting records the answer and registers the user and application (which subscribes them);
 * declining fails with NO_PERMISSION.
 */
public final class ConsentEnableStrategy implements EnableStrategy {
  private final ContextRequest core;
  private final ContextConnector connector;
  private final ConsentRegistry consentRegistry;
  private final ConsentStore consentStore;

  public ConsentEnableStrategy(ContextRequest core, ContextConnector connector, ConsentRegistry consentRegistry,
      ConsentStore consentStore) {
    this.core = core;
    this.connector = connector;
    this.consentRegistry = consentRegistry;
    this.consentStore = consentStore;
  }

  @Override
  public void enableNewUser(Callback<Void> callback, Activity activity) {
    askConsent(callback, activity);
  }

  @Override
  public void enableUnregistered(Callback<Void> callback, Activity activity) {
    askConsent(callback, activity);
  }

  @Override
  public void enableEnabled(Callback<Void> callback, Activity activity) {
    callback.success(null);
  }

  @Override
  public void enableDisabled(Callback<Void> callback, Activity activity) {
    askConsent(callback, activity);
  }

  private void askConsent(final Callback<Void> callback, Activity activity) {
    // An earlier acceptance goes straight to registration, which completes the callback itself.
    if (consentStore.isAccepted()) {
      consentRegistry.register(callback);
      return;
    }
    // The dialog names the application by its label from the package manager.
    CharSequence app = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo());
    // Not cancelable, so the back key cannot dismiss the dialog and leave the callback without an
    // answer.
    new AlertDialog.Builder(activity)
        .setTitle("Allow " + app + " to use your context?")
        .setMessage(app + " would like to learn the places you visit and your interests to offer you "
            + "relevant content. You can change this at any time in the privacy controls.")
        .setCancelable(false)
        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The answer is saved before registering, so a retry after a failed registration skips
            // the dialog.
            consentStore.save(true);
            consentRegistry.register(callback);
          }
        })
        .setNegativeButton("Don't allow", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Saving false keeps the next enable asking again, since only an acceptance skips the
            // dialog.
            consentStore.save(false);
            callback.failure(ContextConnectorError.NO_PERMISSION.getErrorCode(),
                ContextConnectorError.NO_PERMISSION.getErrorMessage());
          }
        })
        .show();
  }
}
