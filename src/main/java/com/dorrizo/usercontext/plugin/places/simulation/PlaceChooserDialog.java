/*
 * Base for dialogs that pick one place from a fetched list. A subclass supplies the title and
 * place type and passes showWhenFetched() as the fetch callback. That callback shows a
 * single-choice list of place names or toasts the failure. On OK, every registered listener gets
 * the place type and the place at the checked position. Listeners are read only when OK is
 * pressed, so any listener added before then is notified.
 */
package com.dorrizo.usercontext.plugin.places.simulation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceType;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaceChooserDialog {

    private final Context context;
    /**
     * Notified in the order they were added. A listener added twice is called twice.
     */
    private final List<PlaceSelectionListener> listeners;

    public PlaceChooserDialog(Context context) {
        this.context = context;
        this.listeners = new ArrayList<PlaceSelectionListener>();
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Names are listed in the same order as places, so the checked position indexes places
     * directly. Item 0 starts checked.
     */
    protected final void showPlaceChooser(final List<Place> places) {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);

        String[] placeNames = placeNames(places);

        dialog.setTitle(this.getTitle());

        dialog.setSingleChoiceItems(placeNames, 0, null);

        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog d = (AlertDialog) dialog;

                ListView l = d.getListView();

                int checkedItemPosition = l.getCheckedItemPosition();
                // An empty list has nothing to choose.
                if (checkedItemPosition < 0 || checkedItemPosition >= places.size()) {
                    dialog.dismiss();
                    return;
                }

                Place chosenPlace = places.get(checkedItemPosition);

                for (PlaceSelectionListener listener : listeners) {
                    // Each listener receives this chooser's own place type together with the
                    // chosen place.
                    listener.onPlaceSelected(getPlaceType(), chosenPlace);
                }

                dialog.dismiss();
            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.create();

        alert.show();
    }

    /** Shows the chooser with the places fetched, or the failure's description as a toast. */
    protected final Callback<List<Place>> showWhenFetched() {
        return new Callback<List<Place>>() {
            @Override
            public void success(List<Place> places) {
                showPlaceChooser(places);
            }

            @Override
            public void failure(int code, String description) {
                Toast.makeText(context, description, Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Builds an array of names in list order, so index i names places.get(i).
     */
    private static String[] placeNames(List<Place> places) {
        String[] placeNames = new String[places.size()];

        for (int i = 0; (i < places.size()); i++) {
            placeNames[i] = places.get(i).getPlaceName();
        }

        return placeNames;
    }


    /**
     * Used as the dialog's title.
     */
    public abstract String getTitle();

    /**
     * Passed to listeners along with each place chosen.
     */
    public abstract PlaceType getPlaceType();

    public final void addListener(PlaceSelectionListener listener) {
        this.listeners.add(listener);
    }
}
