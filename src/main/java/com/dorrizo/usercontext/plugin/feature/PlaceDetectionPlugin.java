package com.dorrizo.usercontext.plugin.feature;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalsavo.faar.service.util.UserContextProperties;
import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.impl.GeofencePermission;
import com.dorrizo.usercontext.connector.PrivacyControl;
import com.dorrizo.usercontext.connector.ui.IconRenderer;
import com.dorrizo.usercontext.connector.ui.IconSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level place detection toggle. Background Mode is offered as its child unless background
 * geofencing is disabled.
 */
public final class PlaceDetectionPlugin implements PrivacyControl {
    private Context context;

    private GeofencePermission settings;

    private boolean backgroundGeofencingDisabled;

    private IconSource iconSource;

    /**
     * Leaves every field unset, so only getName and getDescription can be used on an instance
     * built this way.
     */
    public PlaceDetectionPlugin() {
    }

    public PlaceDetectionPlugin(Context context) {
        this.context = context;
        settings = AppUtils.getGeofencePermission(context);
        iconSource = new IconRenderer(context, new ControlGroup(),
                              new PlaceDetectionToggle(), new PlaceDetectionIconStyle());
        // Read once at construction, so later changes to the property do not affect getChildren on
        // this instance.
        backgroundGeofencingDisabled = new UserContextProperties(
            context).isBackgroundGeofencingDisabled();
    }

    /**
     * For UI, what name to list the component as
     * 
     * @return optional name
     */
    @Override
    public final String getName()
    {
        return "Place Detection";
    }

    /**
     * An optional description for this component
     * 
     * @return optional description
     */
    @Override
    public final String getDescription()
    {
        return "Lets this app know when you visit specific places and learns places you go.";
    }

    /**
     * An optional icon to show for this component
     * 
     * @return optional icon
     */
    @Override
    public final Bitmap getIcon()
    {
        return iconSource.getIcon();
    }

    /**
     * Turn this component on or off
     * 
     * @param enabled
     *            flag
     */
    @Override
    public final void setEnabled(boolean enabled)
    {
        // Toggles only the main setting; the Background Mode child keeps its own flag.
        settings.setEnabled(enabled);
    }

    /**
     * Whether this component is turned on or off
     * 
     * @return enabled flag
     */
    @Override
    public final boolean isEnabled()
    {
        return settings.isEnabled();
    }

    /**
     * Optional child components this component might have
     * 
     * @return list of child components
     */
    @Override
    public final List<PrivacyControl> getChildren()
    {
        // Returns null, not an empty list, when background geofencing is disabled. Otherwise each
        // call builds a new one-element list holding a fresh BackgroundModePlugin.
        List<PrivacyControl> result = null;
        if (!backgroundGeofencingDisabled) {
            result = new ArrayList<PrivacyControl>();
            result.add(new BackgroundModePlugin(context));
        }
        return result;
    }
}
