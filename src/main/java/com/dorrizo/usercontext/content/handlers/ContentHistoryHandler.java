/*
 * Builds the content history list for the public API. fetch asks the content manager for the
 * history of the application's organization and turns each service entry into a public
 * ContentDescriptorHistory. It then hands the finished list to the callback in one success call on
 * the calling thread.
 */
package com.dorrizo.usercontext.content.handlers;

import com.zalsavo.faar.service.content.ContentManager;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.internal.converters.ContentDescriptorConverter;
import com.dorrizo.usercontext.protocol.ContentDescriptorHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the content delivered for this application's organization (none in client-only mode) and
 * hands it over in the public form.
 */
public class ContentHistoryHandler {
  private final ContentManager contentManager;
  private final ApplicationInfo applicationInfo;

  public ContentHistoryHandler(ContentManager contentManager, ApplicationInfo applicationInfo) {
    this.contentManager = contentManager;
    this.applicationInfo = applicationInfo;
  }

  public void fetch(Callback<List<ContentDescriptorHistory>> callback) {
    List<ContentDescriptorHistory> result = new ArrayList<ContentDescriptorHistory>();
    // Stays null when the application info throws IllegalStateException, and getContentHistory is
    // then called with null.
    Long organizationId;
    try {
      organizationId = applicationInfo.getOrganizationId();
    } catch (IllegalStateException noOrganization) {
      organizationId = null; // client-only mode: the device's own content service answers
    }
    // Entries keep the manager's order; an empty history still reaches the callback, as an empty
    // list.
    for (com.zalsavo.faar.protocol.content.ContentDescriptorHistory h
        : contentManager.getContentHistory(organizationId)) {
      ContentDescriptorHistory item = new ContentDescriptorHistory();
      item.setContentDescriptor(ContentDescriptorConverter.toApiDescriptor(h.getContentDescriptor()));
      item.setDeliveredToUserCount(h.getDeliveredToUserCount());
      item.setLastDeliveryTime(h.getLastDeliveryTime());
      result.add(item);
    }
    callback.success(result);
  }
}
