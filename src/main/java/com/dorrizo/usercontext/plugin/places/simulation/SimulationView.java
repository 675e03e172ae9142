/*
 * Simulation-mode screen. A toggle at the top starts in the stored setting's state, and a panel
 * under it holds the place-selection row, the AT/LEFT radio buttons and the Generate Place Event
 * button. The panel is visible only while the toggle is on. Package-private fields are shared with
 * the listener classes: PlaceTypeChoiceListener writes place and placeType, and
 * DelayChoiceListener reads them together with atRadio and controller. applyToggle() runs once at
 * the end of the constructor and again on each toggle change, so the controller is started or
 * stopped whenever this view is built.
 */
package com.dorrizo.usercontext.plugin.places.simulation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ContextPlaceConnectorFactory;
import com.dorrizo.usercontext.plugin.PluginService;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceType;

public final class SimulationView extends LinearLayout {

    /**
     * Package-private so the dialog listeners in this package can build dialogs and toasts with
     * it.
     */
    final Context context;
    private ToggleButton simulationToggle;
    private LinearLayout simulationPanel;
    final SimulationController controller;
    final ContextPlaceConnector connector;

    /**
     * Read by DelayChoiceListener: checked means AT, otherwise LEFT.
     */
    RadioButton atRadio;
    private RadioButton leftRadio;

    private final PluginService settings;

    /**
     * Null until a place is picked. DelayChoiceListener schedules nothing while it is null.
     */
    Place place;
    PlaceType placeType;

    public SimulationView(Context context, SimulationController controller) {
        super(context);

        this.context = context;
        this.controller = controller;

        this.settings = AppUtils.getPluginService(this.context);
        this.connector = ContextPlaceConnectorFactory.get(context);

        TypedValue typedValue = new TypedValue();
        this.context.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);

        this.setBackgroundColor(getResources().getColor(typedValue.resourceId));
        this.setOrientation(VERTICAL);

        RelativeLayout topLayout = new RelativeLayout(this.context);
        // Padding values are in pixels.
        topLayout.setPadding(30, 30, 30, 30);
        topLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        TextView enableSimulationLabel = new TextView(this.context);
        enableSimulationLabel.setText("Simulation Mode");
        enableSimulationLabel.setTextSize(25);
        enableSimulationLabel.setPadding(10, 10, 10, 10);

        topLayout.addView(enableSimulationLabel);

        // Toggle button
        this.simulationToggle = new ToggleButton(this.context);

        // set the position to far right
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        this.simulationToggle.setLayoutParams(layoutParams);

        topLayout.addView(this.simulationToggle);

        // Set before the change listener is attached, so restoring the saved state triggers no
        // callback. The applyToggle() call at the end applies it.
        this.simulationToggle.setChecked(this.settings.isSimulationEnabled());

        this.simulationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change starts or stops the controller, which also updates the stored
                // setting.
                applyToggle();
            }
        });

        this.addView(topLayout);

        this.simulationPanel = new LinearLayout(this.context);
        this.simulationPanel.setPadding(30, 10, 30, 10);
        this.simulationPanel.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams width = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        width.setMargins(0, 10, 0, 10);

        LinearLayout placeBlock = new LinearLayout(this.context);
        placeBlock.setPadding(0, 10, 0, 10);
        placeBlock.setLayoutParams(width);
        placeBlock.setGravity(Gravity.LEFT);

        // Added to the panel last, below the radio row.
        LinearLayout eventButtonBlock = new LinearLayout(this.context);
        eventButtonBlock.setPadding(0, 10, 0, 10);
        eventButtonBlock.setGravity(Gravity.CENTER_HORIZONTAL);

        Button button = new Button(this.context);

        button.setText("Generate Place Event");

        eventButtonBlock.addView(button);

        // The listener keeps this view so it can reach the context, place, radio buttons and
        // controller.
        button.setOnClickListener(new GenerateEventClickListener(this));

        this.simulationPanel.addView(createDivider());
        TextView simulationHeader = new TextView(this.context);
        simulationHeader.setText("Generate Place Event");
        simulationHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        simulationHeader.setTextSize(25);
        this.simulationPanel.addView(simulationHeader);

        this.simulationPanel.addView(createDivider());

        // Children show in add order: divider, header, divider, place row, radio row, button.

        RelativeLayout topPlaceBlock = new RelativeLayout(this.context);
        topPlaceBlock.setPadding(0, 20, 0, 0);

        RelativeLayout.LayoutParams placeNameParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        placeNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        TextView placeName = new TextView(this.context);
        // Stays in place until a chooser listener sets the chosen place's name.
        placeName.setText("Place not selected");
        placeName.setLayoutParams(placeNameParams);

        RelativeLayout.LayoutParams rightButton = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        Button change = new Button(this.context);
        change.setText("Change Place");
        change.setLayoutParams(rightButton);


        change.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                String[] strings = {
                        "Organization", "Personal"
                };

                dialog.setTitle("Select place type");

                // This listener does nothing. The choice is read from the list's checked state by
                // PlaceTypeChoiceListener.
                dialog.setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // The label is passed in so the chooser's listener can show the chosen place's
                // name.
                dialog.setPositiveButton("Ok", new PlaceTypeChoiceListener(SimulationView.this, placeName));

                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = dialog.create();

                alert.show();

            }
        });


        topPlaceBlock.addView(placeName);
        topPlaceBlock.addView(change);


        this.simulationPanel.addView(topPlaceBlock);

        LinearLayout eventBlock = new LinearLayout(this.context);
        eventBlock.setPadding(0, 10, 0, 10);
        eventBlock.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        eventBlock.setGravity(Gravity.LEFT);

        RadioGroup radioGroup = new RadioGroup(this.context);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);

        this.atRadio = new RadioButton(this.context);
        this.atRadio.setText("AT");
        radioGroup.addView(this.atRadio);

        this.leftRadio = new RadioButton(this.context);
        this.leftRadio.setText("LEFT");
        radioGroup.addView(this.leftRadio);
        // AT starts selected. RadioGroup gives an id to each child added without one, so getId()
        // is usable here.
        radioGroup.check(this.atRadio.getId());

        eventBlock.addView(radioGroup);


        this.simulationPanel.addView(eventBlock);


        this.simulationPanel.addView(eventButtonBlock);

        this.addView(this.simulationPanel);

        // Applies the restored toggle state: it shows or hides the panel and starts or stops the
        // controller.
        this.applyToggle();
    }

    /**
     * Driven only by the toggle's checked state. When on, it shows the panel and starts the
     * controller; when off, it hides the panel and stops the controller.
     */
    private void applyToggle() {
        if (this.simulationToggle.isChecked()) {
            this.simulationPanel.setVisibility(View.VISIBLE);
            this.controller.start();
        } else {
            this.simulationPanel.setVisibility(View.GONE);
            this.controller.stop();
        }
    }

    private LinearLayout createDivider() {
        LinearLayout divider = new LinearLayout(this.context);
        divider.setPadding(4, 4, 4, 4);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        divider.setBackgroundColor(Color.CYAN);
        divider.setLayoutParams(dividerLayoutParams);
        return divider;
    }

}
