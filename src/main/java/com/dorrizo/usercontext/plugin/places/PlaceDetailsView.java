/*
 * Builds a scrolling column for one Place: a PLACE section with name and id, a GEOFENCE section
 * only when the place has a geofence circle, and an ATTRIBUTES section with one row and divider
 * per attribute. Every section is a header, a divider and item rows from UiMetrics, all added to
 * one inner LinearLayout.
 */
package com.dorrizo.usercontext.plugin.places;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.ui.UiMetrics;

import java.util.Map;

/** Shows one place: its name and id, its geofence circle and its attributes. */
public final class PlaceDetailsView extends ScrollView {

    public PlaceDetailsView(Context context, Place place) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding of 10 dp on left, right and bottom, none on top, so the first header sits at the
        // top edge.
        layout.setPadding(UiMetrics.dpToPx(context, 10), 0, UiMetrics.dpToPx(context, 10), UiMetrics.dpToPx(context, 10));

        layout.addView(UiMetrics.createSectionHeader(context, "PLACE"));
        layout.addView(UiMetrics.createSectionDivider(context));
        // place must not be null; getId is joined into text, so a null id would show as "Id null".
        layout.addView(UiMetrics.createItemView(context, place.getPlaceName(), "Id " + place.getId(), null));

        GeoFenceCircle circle = place.getGeoFence();
        if (circle != null) {
            layout.addView(UiMetrics.createSectionHeader(context, "GEOFENCE"));
            layout.addView(UiMetrics.createSectionDivider(context));
            // For example, latitude 52.5, longitude 13.4 and radius 100 show as "52.5, 13.4" over
            // "Radius 100 m".
            layout.addView(UiMetrics.createItemView(context, circle.getLatitude() + ", " + circle.getLongitude(),
                    "Radius " + circle.getRadius() + " m", null));
        }

        // Both the attributes holder and its map must be non-null for the section to appear; an
        // empty map shows the header with no rows.
        if (place.getPlaceAttributes() != null && place.getPlaceAttributes().getAttributes() != null) {
            layout.addView(UiMetrics.createSectionHeader(context, "ATTRIBUTES"));
            layout.addView(UiMetrics.createSectionDivider(context));
            // Rows follow the map's iteration order, each followed by its own divider.
            for (Map.Entry<String, String> e : place.getPlaceAttributes().getAttributes().entrySet()) {
                layout.addView(UiMetrics.createItemView(context, e.getKey(), e.getValue(), null));
                layout.addView(UiMetrics.createItemDivider(context));
            }
        }
        // A ScrollView takes a single child, so every row lives in this one layout.
        addView(layout);
    }
}
