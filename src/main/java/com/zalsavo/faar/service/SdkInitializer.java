package com.zalsavo.faar.service;

import com.fenrirel.util.log.LogConfig;

/**
 * Puts the SDK's process-wide state in its starting shape before the service is built: logging
 * to the system log only, no log file.
 */
public class SdkInitializer {
    public SdkInitializer() {
        LogConfig.config(false);
    }
}
