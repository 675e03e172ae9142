package com.dorrizo.usercontext.ui;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that hosts the context screens. Its listeners, and the state change handler, are told
 * that the screen is connected when the dialog starts and disconnected when it stops.
 */
public class DebugDialog extends AlertDialog {

    public interface Listener {
        void onConnectionChanged(boolean isConnected);
    }

    private final List<Listener> listeners = new ArrayList<Listener>();
    private Listener stateChangeHandler;

    public DebugDialog(Context context) {
        super(context);
    }

    public final void addListener(Listener listener) {
        listeners.add(listener);
    }

    public final void setStateChangeHandler(Listener handler) {
        this.stateChangeHandler = handler;
    }

    @Override
    protected void onStart() {
        super.onStart();
        notifyConnection(true);
    }

    @Override
    protected void onStop() {
        notifyConnection(false);
        super.onStop();
    }

    private void notifyConnection(boolean connected) {
        if (stateChangeHandler != null) stateChangeHandler.onConnectionChanged(connected);
        for (Listener listener : new ArrayList<Listener>(listeners)) listener.onConnectionChanged(connected);
    }
}
