/*
 * Lists private points of interest, with each row showing the text form of the point's center.
 * refresh() fetches all points through the connector, keeps the list and rebuilds the rows in the
 * same order. A tap opens an app that handles geo: URIs at that point's coordinates. If a fetch
 * fails, the failure is only logged and the previous rows remain.
 */
package com.dorrizo.usercontext.plugin.places;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ui.DebugDialog;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;

import java.util.List;

public class PointsOfInterestView extends BaseListView {

    private static final Logger logger = AppUtils.newLogger(PointsOfInterestView.class.getName());


    /**
     * Kept so that startActivity can be called when a row is tapped.
     */
    private Context context;

    public PointsOfInterestView(Context context, ContextPlaceConnector connector,
                                DebugDialog connectionEvents) {

        super(context, connector, connectionEvents);

        this.context = context;
        this.addView(this.getListView());
    }


    /**
     * Runs parallel to the items list. It stays null until the first successful refresh.
     */
    private List<PrivatePointOfInterest> pointsOfInterest;


    @Override
    protected final void onItemSelected(int position) {
        PrivatePointOfInterest poi = this.pointsOfInterest.get(position);
        if (poi != null) {

            // For a center at 40.5, -73.9 this gives "geo:40.5,-73.9?q=40.5,-73.9". The q part
            // asks the map app to mark that same point.
            String coords = poi.getCenter().getLatitude() + "," + poi.getCenter().getLongitude();
            String uri = "geo:" + coords + "?q=" + coords;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            this.context.startActivity(intent);

        }
    }

    @Override
    protected final void refresh() {

        this.getConnector().allPrivatePointsOfInterest(new Callback<List<PrivatePointOfInterest>>() {
            public void success(List<PrivatePointOfInterest> points) {
                PointsOfInterestView.this.getItems().clear();

                // Replaced after the rows are cleared and before they are rebuilt, so positions in
                // both lists line up.
                pointsOfInterest = points;

                for (PrivatePointOfInterest p : points) {
                    PointsOfInterestView.this.getItems().add(p.getCenter().toString());
                }

                PointsOfInterestView.this.getAdapter().notifyDataSetChanged();

            }

            public void failure(int code, String description) {
                // Only logged. The list keeps its earlier points.
                logger.d(description);
            }

        });
    }
}
