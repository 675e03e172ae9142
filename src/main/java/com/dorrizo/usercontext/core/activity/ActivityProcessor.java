package com.dorrizo.usercontext.core.activity;

import com.dorrizo.usercontext.storage.settings.SettingsStore;

/** Keeps the SDK's activity flags and tells listeners of each change. */
public interface ActivityProcessor extends SettingsStore {
}
