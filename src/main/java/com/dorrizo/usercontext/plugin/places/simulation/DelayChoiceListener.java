/*
 * Handles OK in the delay dialog. It reads the checked delay string, takes AT or LEFT from the
 * simulation view's radio button, and builds a PlaceEvent for the place chosen in that view. It
 * schedules the event through the controller with the delay in milliseconds, then confirms with a
 * toast. Nothing is scheduled while no place has been chosen.
 */
package com.dorrizo.usercontext.plugin.places.simulation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrizo.usercontext.protocol.PlaceEvent;

final class DelayChoiceListener implements android.content.DialogInterface.OnClickListener {

    private GenerateEventClickListener owner;
    private String[] delaysSecs;

    DelayChoiceListener(GenerateEventClickListener owner, String[] delaysSecs) {
        this.owner = owner;
        this.delaysSecs = delaysSecs;
    }

    public void onClick(DialogInterface dialog, int which) {
        AlertDialog d = (AlertDialog) dialog;

        ListView l = d.getListView();

        // Valid because the dialog preselects item 0, so one item is always checked.
        int checkedItemPosition = l.getCheckedItemPosition();

        // The checked string is parsed: "30" gives 30 here and 30000 ms below.
        int delaySeconds = Integer.parseInt(delaysSecs[checkedItemPosition]);

        // Read at click time, so the radio button selected now decides the type.
        String eventType = this.owner.simulationView.atRadio.isChecked() ? "AT" : "LEFT";

        PlaceEvent placeEvent = new PlaceEvent();

        if (this.owner.simulationView.place != null) {
            placeEvent.setEventType(eventType);
            placeEvent.setPlaceType(this.owner.simulationView.placeType.name());
            placeEvent.setPlaceId(this.owner.simulationView.place.getId());

            // The scheduler takes milliseconds. The largest choice, 60 s, becomes 60000.
            this.owner.simulationView.controller.scheduleEvent(placeEvent, delaySeconds * 1000);


            dialog.dismiss();

            String text = "Scheduled " + eventType + " event for " + this.owner.simulationView.place.getPlaceName() + " in " + delaySeconds + " seconds";

            Toast.makeText(this.owner.simulationView.context, text, Toast.LENGTH_LONG).show();
        }

    }
}
