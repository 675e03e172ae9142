/*
 * Holds the layout, toggle, backing control and two text views of one child row in plain mutable
 * fields. The type does no checks, so each getter returns null until its setter has run.
 */
package com.dorrizo.usercontext.consent;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrizo.usercontext.connector.PrivacyControl;

/** The views of one child control row, kept so that the parent's toggle can recolour and lock it. */
final class ControlRow {
    private LinearLayout layout;
    /**
     * Typed as ToggleWidget, so a ConsentCheckBox or any other subclass fits.
     */
    private ToggleWidget toggle;
    private PrivacyControl control;
    private TextView titleView;
    private TextView descriptionView;

    LinearLayout getLayout() { return layout; }
    void setLayout(LinearLayout layout) { this.layout = layout; }
    ToggleWidget getToggle() { return toggle; }
    void setToggle(ToggleWidget toggle) { this.toggle = toggle; }
    PrivacyControl getControl() { return control; }
    void setControl(PrivacyControl control) { this.control = control; }
    TextView getTitleView() { return titleView; }
    void setTitleView(TextView titleView) { this.titleView = titleView; }
    TextView getDescriptionView() { return descriptionView; }
    void setDescriptionView(TextView descriptionView) { this.descriptionView = descriptionView; }
}
