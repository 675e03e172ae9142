/*
 * Dismisses the given dialog on any click of the view it is set on. BasePreferenceView attaches it
 * to its title button.
 */
package com.dorrizo.usercontext.ui;

import android.app.AlertDialog;
import android.view.View;

class DialogClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    public DialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
