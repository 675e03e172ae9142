/*
 * Base for the places list screens: it builds a vertical, theme-coloured layout with a ListView
 * whose ArrayAdapter reads straight from a shared list of strings. Subclasses fill that list in
 * refresh(), call notifyDataSetChanged() on the adapter, and handle taps in onItemSelected(). The
 * list view is not attached here, so each subclass must add getListView() itself. A listener on
 * the DebugDialog calls refresh() on every connection change.
 */
package com.dorrizo.usercontext.plugin.places;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ui.DebugDialog;

import java.util.ArrayList;

public abstract class BaseListView extends LinearLayout {

    private ContextPlaceConnector connector;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list for the adapter, which reads it directly. Change it only through getItems() and
     * then notify the adapter, or the rows on screen will not match the list.
     */
    private ArrayList<String> items;
    private DebugDialog connectionEvents;
    private Context context;


    protected final ContextPlaceConnector getConnector() {
        return connector;
    }

    protected final ArrayList<String> getItems() {
        return items;
    }

    protected final ArrayAdapter<String> getAdapter() {
        return adapter;
    }

    /**
     * Called from the connection listener on both connect and disconnect. Implementations reload
     * their data and rebuild the items list.
     */
    protected abstract void refresh();

    /**
     * The index is the ListView position, which equals the index into the items list because the
     * adapter shows that list in order.
     */
    protected abstract void onItemSelected(int index);

    private final ListView listView;

    public final ListView getListView() {
        return listView;
    }

    public BaseListView(Context context, ContextPlaceConnector connector,
                        DebugDialog connectionEvents) {
        super(context);

        this.connector = connector;
        this.connectionEvents = connectionEvents;
        this.context = context;

        // Created but not added to this layout; subclass constructors call addView(getListView()).
        this.listView = new ListView(context);

        this.items = new ArrayList<String>();

        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, resourceId is filled from the theme's background colour.
        // The line below then looks that colour up by resource id.
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);

        this.setBackgroundColor(getResources().getColor(typedValue.resourceId));
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        this.adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed on, so subclasses map it back to their own parallel
                // list.
                onItemSelected(position);
            }

        });

        // Reload the list whenever the connection state changes
        this.connectionEvents.addListener(new DebugDialog.Listener() {
            @Override
            public void onConnectionChanged(boolean isConnected) {
                // Runs whatever the new state is, so a disconnect also triggers a reload attempt.
                BaseListView.this.refresh();
            }
        });
    }


}
