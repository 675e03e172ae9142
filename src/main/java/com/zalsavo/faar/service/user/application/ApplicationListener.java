package com.zalsavo.faar.service.user.application;

/**
 * Told when this app's registration changes or is reset.
 */
public interface ApplicationListener {
    void onChanged(Object changed);
}
