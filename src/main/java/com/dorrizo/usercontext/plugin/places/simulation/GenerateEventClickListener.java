/*
 * Handles a click on the Generate Place Event button by showing a single-choice dialog of delays
 * in seconds, with the first one preselected. OK hands the same array to DelayChoiceListener,
 * which reads the checked entry back by position.
 */
package com.dorrizo.usercontext.plugin.places.simulation;

import android.app.AlertDialog;
import android.view.View;

final class GenerateEventClickListener implements android.view.View.OnClickListener {

    final SimulationView simulationView;

    GenerateEventClickListener(SimulationView simulationView) {
        this.simulationView = simulationView;
    }

    @Override
    public void onClick(View v) {
        // Prompt for period
        String[] delaysSecs = new String[]{
                "5", "10", "30", "60"
        };

        final AlertDialog.Builder dialog = new AlertDialog.Builder(simulationView.context);

        // With a null item listener, the choice lives only in the ListView's checked state, which
        // is read when OK is pressed.
        dialog.setSingleChoiceItems(delaysSecs, 0, null);
        dialog.setTitle("Delay in seconds");

        dialog.setPositiveButton("Ok", new DelayChoiceListener(this, delaysSecs));

        AlertDialog alert = dialog.create();
        alert.show();
    }
}
