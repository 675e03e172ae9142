/*
 * Connects a ProfileManager and the stored preferences to the ProfileBuilder and LoginListener
 * roles. The filter always reports enabled and setEnabled does nothing. forceRefresh passes
 * straight to the manager. startProfiling turns the generation preference on and then starts the
 * manager, while reset turns it off and stops the manager.
 */
package com.fenrirel.profiling;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.profiling.ProfileManager;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.zalsavo.faar.service.user.LoginListener;
import com.zalsavo.faar.service.util.FaarPreferences;

public class ProfilingController implements ProfileBuilder, LoginListener {

    private static final Logger logger = AppUtils.newLogger(ProfilingController.class.getName());
    private final FaarPreferences settings;
    private final ProfileManager profileManager;
    public ProfilingController(FaarPreferences settings, ProfileManager profileManager) {
    	this.settings = settings;
    	this.profileManager = profileManager;
    }

    @Override
    public final boolean isFilterEnabled() {
    	return true;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Intentionally a no-op.
    }

    @Override
    public final void forceRefresh() {
        profileManager.refresh();
    }

	public final void startProfiling() {
		// Returns early when the manager is already running, so repeated calls neither touch the
		// preference again nor restart the manager or log twice.
		if (profileManager.isRunning()) return;

		settings.enableProfileGeneration();
		profileManager.start();
		logger.info("Profiling enabled");
	}

	@Override
	public final void reset() {
		// Unlike startProfiling, this step does not check whether the manager is running, so it
		// can be called at any time.
		settings.disableProfileGeneration();
		profileManager.stop();
	}
}
