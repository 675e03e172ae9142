package com.dorrizo.usercontext.plugin.feature;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.impl.GeofencePermission;
import com.dorrizo.usercontext.connector.PrivacyControl;

import java.util.List;

/**
 * Privacy toggle for background place detection. The on/off state is read from and written to the
 * GeofencePermission taken from the context; this class keeps no flag of its own.
 */
public final class BackgroundModePlugin implements PrivacyControl {

    private GeofencePermission settings;

    public BackgroundModePlugin (Context context) {
        settings = AppUtils.getGeofencePermission(context);
    }

    /**
     * For UI, what name to list the component as
     * 
     * @return optional name
     */
    @Override
    public final String getName()
    {
        return "Background Mode";
    }

    /**
     * An optional description for this component
     * 
     * @return optional description
     */
    @Override
    public final String getDescription()
    {
        return "Lets this app know when you visit specific places even when the app is closed.";
    }

    /**
     * An optional icon to show for this component
     * 
     * @return optional icon
     */
    @Override
    public final Bitmap getIcon()
    {
        // No icon for this entry; callers get null.
        return null;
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
        // Writes through setBackgroundEnabled, while isEnabled reads
        // isBackgroundPermissionEnabled; keep the two in step when changing either.
        settings.setBackgroundEnabled(enabled);
    }

    /**
     * Whether this component is turned on or off
     * 
     * @return enabled flag
     */
    @Override
    public final boolean isEnabled()
    {
        return settings.isBackgroundPermissionEnabled();
    }

    /**
     * Optional child components this component might have
     * 
     * @return list of child components
     */
    @Override
    public final List<PrivacyControl> getChildren()
    {
        // No children; callers get null, not an empty list.
        return null;
    }
}
