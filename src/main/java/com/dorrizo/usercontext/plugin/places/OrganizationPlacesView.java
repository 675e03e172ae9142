/*
 * Lists organization places by name. refresh() fetches every organization place through the
 * connector, keeps the list and copies each name into the adapter's items in the same order. A tap
 * uses the position to look up the matching Place and opens a new DebugDialog showing
 * PlaceDetailsView for it. If a fetch fails, the failure is only logged and the earlier rows stay
 * on screen.
 */
package com.dorrizo.usercontext.plugin.places;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ui.DebugDialog;
import com.dorrizo.usercontext.protocol.Place;

import java.util.List;

public class OrganizationPlacesView extends BaseListView {

    private static final Logger logger = AppUtils.newLogger(OrganizationPlacesView.class.getName());

    public OrganizationPlacesView(Context context, ContextPlaceConnector connector,
                                  DebugDialog connectionEvents) {
        super(context, connector, connectionEvents);

        // The base class does not attach the list view, so it is added here.
        this.addView(this.getListView());

    }

    /**
     * Runs parallel to the items list, index for index. It stays null until the first successful
     * refresh.
     */
    private List<Place> places;

    protected final void setPlaces(List<Place> list) {
        this.places = list;
    }

    @Override
    protected final void onItemSelected(int position) {
        Place place = this.places.get(position);
        DebugDialog dialog = new DebugDialog(this.getContext());
        // The dialog is shown before its content is set. The content is a details view for the
        // tapped place.
        dialog.show();

        dialog.setContentView(new PlaceDetailsView(this.getContext(), place));
    }

    @Override
    protected final void refresh() {

        this.getConnector().allOrganizationPlaces(new Callback<List<Place>>() {

            public void success(List<Place> places) {
                // Old names are cleared before the new list replaces places, so the two lists stay
                // the same length.
                OrganizationPlacesView.this.getItems().clear();

                OrganizationPlacesView.this.setPlaces(places);

                for (Place place : places) {
                    OrganizationPlacesView.this.getItems().add(place.getPlaceName());
                }

                OrganizationPlacesView.this.getAdapter().notifyDataSetChanged();

            }

            public void failure(int code, String description) {
                // Only logged. Items and places keep their previous contents.
                logger.d(description);
            }
        });

    }
}
