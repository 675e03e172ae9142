package com.dorrizo.usercontext.consent;

import android.content.Context;
import android.widget.CompoundButton;

/** The on/off toggle of a privacy control row. */
public abstract class ToggleWidget extends CompoundButton {

    protected ToggleWidget(Context context) {
        super(context);
    }

    /** Shows the given state; the change listener is only told when the state really changes. */
    public final void applyState(boolean checked) {
        if (isChecked() != checked) setChecked(checked);
        refreshDrawableState();
    }
}
