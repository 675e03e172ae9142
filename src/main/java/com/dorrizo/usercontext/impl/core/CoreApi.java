/*
 * Lists the calls CoreContextConnector forwards to the core: enable, data deletion, status and
 * permission checks, the permissions UI, content history and search, and the current activity.
 */
package com.dorrizo.usercontext.impl.core;

import android.app.Activity;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextConnectorStatusCallback;
import com.dorrizo.usercontext.ContextCoreStatus;
import com.dorrizo.usercontext.StatusCallback;
import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentDescriptorHistory;
import com.dorrizo.usercontext.protocol.Query;

import java.util.List;

/** The core's calls behind CoreContextConnector. */
public interface CoreApi {
  void enable(Activity activity, Callback<Void> callback);

  void deleteAllUserData(Callback<Void> callback);

  void checkStatus(StatusCallback callback);

  void requestDetailedStatus(ContextConnectorStatusCallback callback);

  void showUpdatePermissionsUI(Activity activity, Callback<Void> callback);

  void requestContentHistory(Callback<List<ContentDescriptorHistory>> callback);

  void searchContent(Query query, Callback<List<ContentDescriptor>> callback);

  void setCurrentActivity(Activity activity);

  /**
   * Along with getStatus, the only calls returning a result directly; the others report through a
   * callback, except setCurrentActivity.
   */
  boolean isPermissionEnabled();

  ContextCoreStatus getStatus();
}
