package com.zalsavo.faar.core;

/**
 * Told when a setting the user context depends on has changed.
 */
public interface ContextListener {
    void onChanged(Object changed);
}
