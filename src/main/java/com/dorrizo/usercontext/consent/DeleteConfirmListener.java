/*
 * Handles the delete confirmation: it shows an indeterminate progress dialog on the panel's
 * activity, then asks the panel's connector to delete all user data, and DeleteDataCallback
 * receives the progress dialog.
 */
package com.dorrizo.usercontext.consent;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorrizo.usercontext.connector.callback.CallbackWrapper;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	  private DeleteDataListener owner;
	  
	  DeleteConfirmListener(DeleteDataListener deleteDataListener)
	  {
	    this.owner = deleteDataListener;
	  }
	  
@Override
public final void onClick(DialogInterface dialog, int which)
{
  ProgressDialog progress = ProgressDialog.show(this.owner.panel.activity, "", "Loading. Please wait...", true);
  this.owner.panel.connector.deleteAllUserData(new CallbackWrapper<Void>(new DeleteDataCallback(this.owner.panel, progress)));
}
}
