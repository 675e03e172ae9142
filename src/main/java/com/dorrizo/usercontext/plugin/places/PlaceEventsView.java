/*
 * Shows recent place events as one text row each, in the form "TYPE PlaceName: formatted time".
 * refresh() clears the rows, asks the connector for the latest events, formats each one and
 * notifies the adapter. Taps on rows do nothing. The constructor sets the theme background,
 * orientation and gravity again on top of what the base class has set.
 */
package com.dorrizo.usercontext.plugin.places;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ui.DebugDialog;
import com.dorrizo.usercontext.protocol.PlaceEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public final class PlaceEventsView extends BaseListView {

    private SimpleDateFormat dateFormat;

    public PlaceEventsView(Context context, ContextPlaceConnector connector, DebugDialog connectionEvents) {
        super(context, connector, connectionEvents);

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);

        this.setBackgroundColor(getResources().getColor(typedValue.resourceId));
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        // The pattern gives an abbreviated month, day, year and 12-hour time with seconds and an
        // AM/PM marker. It uses the default locale and time zone.
        this.dateFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");

        this.addView(this.getListView());
    }

    @Override
    protected final void onItemSelected(int position) {
    }

    @Override
    protected final void refresh() {

        // Cleared before the request is sent. If the request fails, no rows are added.
        this.getItems().clear();

        this.getConnector().requestLatestPlaceEvents(new Callback<List<PlaceEvent>>() {

            public void success(List<PlaceEvent> events) {

                for (PlaceEvent e : events) {

                    // Starts at the current time and is then moved to the event's timestamp in
                    // milliseconds.
                    Calendar c = Calendar.getInstance();
                    if (e != null) c.setTimeInMillis(e.getTime());

                    // A null event gives an empty row, and a missing place gives an empty name.
                    // For example, type "AT" and place "Office" give "AT Office: " followed by the
                    // formatted time.
                    String row = e != null && c != null
                            ? String.format("%s %s: %s", (e != null ? e.getEventType() : ""),
                            (e.getPlace() != null ? e.getPlace().getPlaceName() : ""),
                            dateFormat.format(c.getTime())) : null;

                    PlaceEventsView.this.getItems().add(row != null ? row : "");
                }

                PlaceEventsView.this.getAdapter().notifyDataSetChanged();

            }

            // Failures are ignored.
            public void failure(int code, String description) {

            }
        });

    }
}
