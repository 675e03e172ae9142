/*
 * Closes the given progress dialog on either outcome. It then shows a short toast on success, or a
 * long toast carrying the error message on failure.
 */
package com.dorrizo.usercontext.consent;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.dorrizo.usercontext.Callback;

/** Ends the deletion's progress dialog and tells the user how it went. */
final class DeleteDataCallback implements Callback<Void> {
  private final DebugPanel panel;
  private final ProgressDialog progress;

  DeleteDataCallback(DebugPanel panel, ProgressDialog progress) {
    this.panel = panel;
    this.progress = progress;
  }

  @Override
  public void success(Void result) {
    progress.dismiss();
    // Toast.makeText requires a looper thread; wrapping this callback in CallbackWrapper delivers
    // it on the main thread.
    Toast.makeText(panel.activity, "Your data was deleted", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void failure(int errorCode, String errorMessage) {
    progress.dismiss();
    Toast.makeText(panel.activity, "Deleting your data failed: " + errorMessage, Toast.LENGTH_LONG).show();
  }
}
