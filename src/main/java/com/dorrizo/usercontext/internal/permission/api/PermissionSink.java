package com.dorrizo.usercontext.internal.permission.api;

import com.dorrizo.usercontext.ConnectorPermissionChangeListener;

/** Hears the changes of the permission a connector works under. */
public interface PermissionSink extends ConnectorPermissionChangeListener {
}
