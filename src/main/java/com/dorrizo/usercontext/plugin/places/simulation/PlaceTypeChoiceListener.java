/*
 * Handles OK in the place-type dialog. Position 0 opens an organization chooser, and any other
 * position opens a personal one. A listener registered on the chooser stores the chosen type and
 * place in the simulation view and shows the place's name in the label. DelayChoiceListener later
 * reads those stored fields to build the event.
 */
package com.dorrizo.usercontext.plugin.places.simulation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceType;

final class PlaceTypeChoiceListener implements android.content.DialogInterface.OnClickListener {
    final SimulationView simulationView;
    final TextView placeLabel;

    PlaceTypeChoiceListener(SimulationView simulationView, TextView placeLabel) {
        this.simulationView = simulationView;
        this.placeLabel = placeLabel;
    }

    public void onClick(DialogInterface dialog, int which) {
        AlertDialog d = (AlertDialog) dialog;

        ListView l = d.getListView();

        int checkedItemPosition = l.getCheckedItemPosition();

        // Positions follow the dialog's items: 0 is "Organization" and 1 is "Personal".
        if (checkedItemPosition == 0) {

            OrganizationPlaceChooser organizationPlaceChooser = new OrganizationPlaceChooser(
                    this.simulationView.context, this.simulationView.connector);

            organizationPlaceChooser.show();

            // Added after show() and still notified, because the chooser reads its listeners only
            // when its own OK is pressed.
            organizationPlaceChooser.addListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(PlaceType chosenPlaceType, Place chosenPlace) {
                    // The type comes from the chooser, not from the position checked in this
                    // dialog.
                    simulationView.placeType = chosenPlaceType;
                    simulationView.place = chosenPlace;

                    placeLabel.setText(chosenPlace.getPlaceName());
                }
            });

        } else {
            PersonalPlaceChooser personalPlaceChooser = new PersonalPlaceChooser(
                    this.simulationView.context, this.simulationView.connector);

            personalPlaceChooser.show();

            personalPlaceChooser.addListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(PlaceType chosenPlaceType, Place chosenPlace) {
                    simulationView.placeType = chosenPlaceType;
                    simulationView.place = chosenPlace;

                    placeLabel.setText(chosenPlace.getPlaceName());
                }
            });

        }
    }
}
