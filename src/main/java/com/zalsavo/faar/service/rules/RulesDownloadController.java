package com.zalsavo.faar.service.rules;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.profiling.ProfileManager;
import com.zalsavo.faar.service.user.LoginListener;
import com.zalsavo.faar.service.user.UserApplicationStore;
import com.zalsavo.faar.service.util.FaarPreferences;

/**
 * Starts or stops the profile download service whenever the enabled state changes.
 */
public class RulesDownloadController implements ProfileBuilder, LoginListener
{
    private static final TraceLogger log = AppUtils.newTraceLogger(RulesDownloadController.class.getName());

    private final FaarPreferences networkMonitor;
    private final ProfileManager downloadService;
    private boolean enabled;

    public RulesDownloadController(FaarPreferences networkMonitor,
                                   ProfileManager downloadService, UserApplicationStore userStore)
    {
        this.networkMonitor = networkMonitor;
        this.downloadService = downloadService;
        // The constructor registers this with the user store, so callbacks can arrive as soon as
        // construction ends.
        userStore.addListener(this);
    }

    @Override
    public final void onEnabledChanged(boolean enabled)
    {
        this.enabled = enabled;
        // Downloads run only while both this flag and the profile-generation preference are on.
        // The isRunning checks stop start or stop from being sent to the service twice.
        boolean startDownloads = enabled && networkMonitor.isProfileGenerationEnabled();

        if (startDownloads)
        {
            if (!downloadService.isRunning())
            {
                downloadService.start();
            }
        }
        else
        {
            if (downloadService.isRunning())
            {
                downloadService.stop();
            }
        }
    }

    @Override
    public final boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public final void forceRefresh()
    {
        downloadService.refresh();
    }
}
