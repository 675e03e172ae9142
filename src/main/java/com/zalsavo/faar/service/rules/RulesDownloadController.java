package com.zalsavo.faar.service.rules;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.profiling.ProfileManager;
import com.zalsavo.faar.service.user.LoginListener;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.util.FaarPreferences;

/**
 * The profile builder of server mode: starts or stops profiling whenever the enabled state changes.
 */
public class RulesDownloadController implements ProfileBuilder, LoginListener
{
    private static final TraceLogger log = AppUtils.newTraceLogger(RulesDownloadController.class.getName());

    private final FaarPreferences settings;
    private final ProfileManager profileManager;
    private boolean enabled;

    public RulesDownloadController(FaarPreferences settings,
                                   ProfileManager profileManager, UserService userService)
    {
        this.settings = settings;
        this.profileManager = profileManager;
        // The constructor registers this with the user service, so callbacks can arrive as soon as
        // construction ends.
        userService.addLoginListener(this);
    }

    @Override
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        // Downloads run only while both this flag and the profile-generation preference are on.
        // The isRunning checks stop start or stop from being sent to the service twice.
        boolean startDownloads = enabled && settings.isProfileGenerationEnabled();

        if (startDownloads)
        {
            if (!profileManager.isRunning())
            {
                profileManager.start();
            }
        }
        else
        {
            if (profileManager.isRunning())
            {
                profileManager.stop();
            }
        }
    }

    @Override
    public final boolean isFilterEnabled()
    {
        return enabled;
    }

    /**
     * On logout the running service stops; the enabled state stays.
     */
    @Override
    public final void reset()
    {
        if (profileManager.isRunning())
        {
            profileManager.stop();
        }
    }

    @Override
    public final void forceRefresh()
    {
        profileManager.refresh();
    }
}
