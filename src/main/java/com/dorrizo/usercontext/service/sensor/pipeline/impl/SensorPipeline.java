package com.dorrizo.usercontext.service.sensor.pipeline.impl;

import com.dorrizo.usercontext.internal.dispatch.ContentEventDispatcher;
import com.dorrizo.usercontext.internal.dispatch.PermissionDispatcher;

/** The service's delivery stage: content events and permission changes, each to its listeners. */
public class SensorPipeline {
  private final ContentEventDispatcher contentEvents;
  private final PermissionDispatcher permissions;

  public SensorPipeline(ContentEventDispatcher contentEvents, PermissionDispatcher permissions) {
    this.contentEvents = contentEvents;
    this.permissions = permissions;
  }
}
