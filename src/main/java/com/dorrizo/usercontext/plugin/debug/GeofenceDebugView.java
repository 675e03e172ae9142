/*
 * Builds a black vertical list under a PLACES header with one arrow button per entry of TOOLS; a
 * click opens a new DebugDialog whose content is the matching place tool. The place connector is
 * obtained once in the constructor and shared by the first four tools, while the simulation tool
 * gets its own SimulationController built over a new ConnectorManager. Each click makes a fresh
 * dialog and view, so no tool state carries over between openings.
 */
package com.dorrizo.usercontext.plugin.debug;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ContextPlaceConnectorFactory;
import com.dorrizo.usercontext.bitmaps.ResourceIcons;
import com.dorrizo.usercontext.connector.ConnectorManager;
import com.dorrizo.usercontext.plugin.places.CreatePlaceView;
import com.dorrizo.usercontext.plugin.places.OrganizationPlacesView;
import com.dorrizo.usercontext.plugin.places.PlaceEventsView;
import com.dorrizo.usercontext.plugin.places.PointsOfInterestView;
import com.dorrizo.usercontext.plugin.places.simulation.SimulationController;
import com.dorrizo.usercontext.plugin.places.simulation.SimulationView;
import com.dorrizo.usercontext.ui.DebugDialog;
import com.dorrizo.usercontext.ui.UiMetrics;

/** Debug view of place detection: one row per place tool, each opening it in its own dialog. */
public final class GeofenceDebugView extends LinearLayout {

    private final Activity activity;
    private final ContextPlaceConnector connector;

    public GeofenceDebugView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.connector = ContextPlaceConnectorFactory.get(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        addView(UiMetrics.createSectionHeader(activity, "PLACES"));
        addView(UiMetrics.createSectionDivider(activity));
        // Each button gets its own final copy of the index, because the anonymous listener can
        // only capture a variable that does not change.
        for (int i = 0; i < TOOLS.length; i++) {
            final int tool = i;
            addView(UiMetrics.createButton(activity, TOOLS[i], new OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(tool);
                }
            }, new ResourceIcons(activity).getArrowIcon()));
            addView(UiMetrics.createDivider(activity));
        }
    }

    /**
     * TOOLS is static, so it is filled before the constructor reads it even though it is declared
     * below. Its order must match the cases in open: the index is the case number, and any index
     * above 3 falls to default, which is Simulation.
     */
    private static final String[] TOOLS = {"Organization Places", "Points of Interest", "Place Events", "Create Place", "Simulation"};

    private void open(int tool) {
        DebugDialog dialog = new DebugDialog(activity);
        View view;
        switch (tool) {
            case 0: view = new OrganizationPlacesView(activity, connector, dialog); break;
            case 1: view = new PointsOfInterestView(activity, connector, dialog); break;
            case 2: view = new PlaceEventsView(activity, connector, dialog); break;
            case 3: view = new CreatePlaceView(activity, connector, dialog); break;
            // The simulation view is the only tool not handed the dialog.
            default: view = new SimulationView(activity, new SimulationController(activity, new ConnectorManager(activity)));
        }
        // The dialog is shown first and its content set afterwards.
        dialog.show();
        dialog.setContentView(view);
    }
}
