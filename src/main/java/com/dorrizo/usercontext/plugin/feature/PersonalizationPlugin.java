package com.dorrizo.usercontext.plugin.feature;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.impl.InterestPermission;
import com.dorrizo.usercontext.connector.PrivacyControl;
import com.dorrizo.usercontext.connector.ui.IconRenderer;
import com.dorrizo.usercontext.connector.ui.IconSource;

import java.util.List;

/**
 * Privacy toggle for personalization. Its state lives in the InterestPermission taken from the
 * context bridge; this class holds no flag.
 */
public final class PersonalizationPlugin implements PrivacyControl {
    private InterestPermission settings;

    private IconSource iconSource;

    /**
     * Leaves both fields unset, so only getName and getDescription can be used on an instance
     * built this way.
     */
    public PersonalizationPlugin() {
    }

    public PersonalizationPlugin(Context context) {
        settings = AppUtils.getInterestPermission(context);
        // The icon source is built once here, with row and switch parts rather than the group and
        // toggle that place detection uses.
        iconSource = new IconRenderer(context,
                                      new ControlRow(), new ToggleSwitch(),
                                      new PersonalizationIconStyle());
    }

    /**
     * For UI, what name to list the component as
     * 
     * @return optional name
     */
    @Override
    public final String getName()
    {
        return "Personalization";
    }

    /**
     * An optional description for this component
     * 
     * @return optional description
     */
    @Override
    public final String getDescription()
    {
        return "Personalizes this app by using interests and demographics inferred from your web, app and place history.";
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
        // No children; callers get null, not an empty list.
        return null;
    }

}
