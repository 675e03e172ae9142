package com.dorrizo.usercontext;

import android.content.Context;

import com.zalsavo.faar.service.ServiceCore;
import com.dorrizo.usercontext.connector.ConnectorProvider;
import com.dorrizo.usercontext.internal.permission.api.PermissionSink;
import com.dorrizo.usercontext.internal.profile.ProfileManager;
import com.dorrizo.usercontext.internal.profile.api.ProfileService;
import com.dorrizo.usercontext.support.conversion.protocol.CustomAttributesConverter;

/** Hands out the one interests (profile) connector of the process. */
public final class ContextInterestsConnectorFactory extends ConnectorProvider {
  private static ProfileService connector;
  /** The consent's listeners hold their sinks weakly; this keeps the rebuild sink as long as the connector. */
  private static PermissionSink rebuild;

  public static synchronized ProfileService get(Context context) {
    if (connector == null) {
      final ServiceCore core = ServiceCore.getInstance(context);
      // When the user allows interests again, the profile is rebuilt for the next request.
      rebuild = new PermissionSink() {
        @Override
        public void permissionChanged(Boolean allowed) {
          if (Boolean.TRUE.equals(allowed)) core.getProfileBuilder().forceRefresh();
        }
      };
      connector = new ProfileManager(core, getConnector(context), new CustomAttributesConverter(), rebuild);
    }
    return connector;
  }
}
