/*
 * Builds a check box whose button drawable switches between two squares by checked state.
 */
package com.dorrizo.usercontext.consent;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.dorrizo.usercontext.ui.UiMetrics;

/** A square check box: filled green when on, a grey outline when off. */
public final class ConsentCheckBox extends ToggleWidget {

    public ConsentCheckBox(Activity activity) {
        super(activity);
        // 24 dp per side; at density 2 that is 48 px.
        int size = UiMetrics.dpToPx(activity, 24);
        StateListDrawable box = new StateListDrawable();
        // The checked entry must be added before the empty state set: a StateListDrawable uses the
        // first entry that matches, and the empty set matches every state.
        box.addState(new int[]{android.R.attr.state_checked}, square(size, Color.rgb(80, 200, 80), Color.WHITE));
        box.addState(new int[0], square(size, Color.TRANSPARENT, Color.GRAY));
        setButtonDrawable(box);
    }

    private static GradientDrawable square(int size, int fill, int stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        // The stroke is a twelfth of the side, with a minimum of 2 px: 48 px gives 4 px, and 18 px
        // gives 2 px.
        d.setStroke(Math.max(2, size / 12), stroke);
        d.setSize(size, size);
        return d;
    }
}
