/*
 * A form for creating a place from a name, latitude, longitude, radius and one optional attribute
 * name/value pair. Text watchers on the four required fields enable Save only while none of them
 * is empty. On click the view builds a Place with a circular geofence and sends it through
 * connector.createPlace. Success dismisses the dialog that hosts the form, and a failure shows its
 * description as a toast. Any exception while the fields are parsed or the place is built is
 * caught and reported as "Invalid input values".
 */
package com.dorrizo.usercontext.plugin.places;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ui.DebugDialog;
import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceAttributes;

import java.util.HashMap;
import java.util.Map;

public final class CreatePlaceView extends LinearLayout {

    private EditText placeNameField;
    private EditText attributeNameField;
    private EditText attributeValueField;
    private EditText latitudeField;
    private EditText longitudeField;
    private EditText radiusField;
    private Button saveButton;

    public CreatePlaceView(Context context, final ContextPlaceConnector connector, final DebugDialog dialog) {
        super(context);

        // Clearing these window flags lets the dialog take focus, so the soft keyboard can open
        // for the text fields.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        |WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);

        this.setBackgroundColor(getResources().getColor(typedValue.resourceId));

        this.setOrientation(VERTICAL);

        this.placeNameField = new EditText(context);
        this.placeNameField.setHint("Enter Place Name");
        this.watchField(placeNameField);

        this.latitudeField = new EditText(context);
        this.latitudeField.setHint("Enter latitude");
        // The signed and decimal flags allow values such as -33.87 to be typed.
        this.latitudeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        watchField(latitudeField);

        this.longitudeField = new EditText(context);
        this.longitudeField.setHint("Enter longitude");
        this.longitudeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        watchField(longitudeField);

        this.radiusField = new EditText(context);
        this.radiusField.setHint("Enter radius");
        // Digits only, with no decimal or sign flag, to match the Integer parse done on save.
        this.radiusField.setInputType(InputType.TYPE_CLASS_NUMBER);
        watchField(radiusField);

        // The attribute fields are not watched, so they never affect whether Save is enabled.
        this.attributeNameField = new EditText(context);
        this.attributeNameField.setHint("Enter attribute name");

        this.attributeValueField = new EditText(context);
        this.attributeValueField.setHint("Enter attribute value");


        this.saveButton = new Button(context);
        this.saveButton.setText("Save");
        // Starts disabled because every field is empty. Only the watchers turn it on.
        this.saveButton.setEnabled(false);
        this.saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Place place = new Place();
                GeoFenceCircle cf = new GeoFenceCircle();


                place.setPlaceName(placeNameField.getText().toString());

                // Add attributes
                Map<String, String> attributes = new HashMap<String, String>();

                final String lat = latitudeField.getText().toString();
                final String lng = longitudeField.getText().toString();
                final String rad = radiusField.getText().toString();

                try {
                    final String key = attributeNameField.getText().toString();
                    final String val = attributeValueField.getText().toString();
                    // Exactly one attribute entry goes into the map, keyed by whatever the name
                    // field holds.
                    attributes.put(key, val);
                    place.setPlaceAttributes(new PlaceAttributes(attributes));

                    // Add area
                    // add latitude and longitude
                    cf.setLatitude(("".equals(lat) ? 0d : Double.valueOf(lat)));
                    // An empty field would become 0, but the completeness check below stops the
                    // request anyway. Text that is not a number, such as "-" or ".", makes
                    // Double.valueOf throw, and the catch below handles it.
                    cf.setLongitude(("".equals(lng) ? 0d : Double.valueOf(lng)));

                    // Integer.valueOf throws on values beyond int range, such as "3000000000". The
                    // catch turns that into the invalid-input toast.
                    cf.setRadius(("".equals(rad) ? 0 : Integer.valueOf(rad)));
                    place.setGeoFence(cf);

                    // Repeats the watchers' check, so no request is sent while a required field is
                    // empty, even if the button state is stale.
                    if (isFormComplete()) {
                        connector.createPlace(place, new Callback() {
                            @Override
                            public void success(Object result) {
                                // Closes the dialog passed to the constructor, which removes this
                                // form.
                                dialog.dismiss();
                            }

                            @Override
                            public void failure(int code, String description) {
                                Toast.makeText(getContext(), description, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Reached for parse failures and for any other exception raised while building
                    // the place.
                    Toast.makeText(getContext(), "Invalid input values", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Scroll view

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(placeNameField);
        layout.addView(latitudeField);
        layout.addView(longitudeField);
        layout.addView(radiusField);
        layout.addView(attributeNameField);
        layout.addView(attributeValueField);
        layout.addView(this.saveButton);


        // A ScrollView accepts only one child, so all the fields sit in the inner vertical layout.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);

        this.addView(scrollView);
    }

    /**
     * Re-checks the form on every edit. It runs before saveButton is assigned, but the listener
     * fires only on later text changes, when the button exists.
     */
    private void watchField(EditText field) {

        field.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setEnabled(isFormComplete());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Checks only that the fields are not empty, not that they are numbers. For example, latitude
     * "-" passes here and then fails to parse on save.
     */
    private boolean isFormComplete() {
        final String lat = latitudeField.getText().toString();
        final String lng = longitudeField.getText().toString();
        final String placeName = placeNameField.getText().toString();
        final String radius = radiusField.getText().toString();

        return !("".equals(lat) || "".equals(lng) || "".equals(placeName) || "".equals(radius));
    }

}
