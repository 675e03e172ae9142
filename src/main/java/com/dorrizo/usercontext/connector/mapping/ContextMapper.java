package com.dorrizo.usercontext.connector.mapping;

import com.zalsavo.faar.service.user.application.ApplicationInfo;

/** Maps the service's context onto the registered application. */
public class ContextMapper {
  private final ApplicationInfo applicationInfo;

  public ContextMapper(ApplicationInfo applicationInfo) {
    this.applicationInfo = applicationInfo;
  }
}
