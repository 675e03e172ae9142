/*
 * On click, shows a confirmation dialog whose Delete button passes this listener to
 * DeleteConfirmListener. Cancel has a null listener, so it only dismisses the dialog.
 */
package com.dorrizo.usercontext.consent;

import android.app.AlertDialog;
import android.view.View;

/** "Delete my data": asks for confirmation, then DeleteConfirmListener deletes. */
final class DeleteDataListener implements View.OnClickListener {
  final DebugPanel panel;

  DeleteDataListener(DebugPanel panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(View v) {
    new AlertDialog.Builder(panel.activity)
        .setMessage("Delete all data kept about you? This cannot be undone.")
        .setPositiveButton("Delete", new DeleteConfirmListener(this))
        .setNegativeButton("Cancel", null)
        .show();
  }
}
