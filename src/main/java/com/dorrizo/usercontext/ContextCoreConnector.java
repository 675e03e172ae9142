/*
 * Declares the application-side operations on the context core. Most of them are asynchronous and
 * report through a Callback or a status callback, while isPermissionEnabled and getStatus answer
 * at once. Content listeners and permission change listeners are added and removed in pairs.
 * enable and showUpdatePermissionsUI take an Activity directly, and setCurrentActivity supplies
 * one separately.
 */
package com.dorrizo.usercontext;

import android.app.Activity;

import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentDescriptorHistory;
import com.dorrizo.usercontext.protocol.Query;

import java.util.List;

/** The application's entry to the context core: enabling, status, consent, data and content. */
public interface ContextCoreConnector {
  void enable(Activity activity, Callback<Void> callback);

  void deleteAllUserData(Callback<Void> callback);

  void requestDetailedStatus(ContextConnectorStatusCallback callback);

  /**
   * Answers through StatusCallback: enabled with the permissions, or disabled with an error code
   * and message.
   */
  void checkStatus(StatusCallback callback);

  void showUpdatePermissionsUI(Activity activity, Callback<Void> callback);

  void requestContentHistory(Callback<List<ContentDescriptorHistory>> callback);

  void searchContent(Query query, Callback<List<ContentDescriptor>> callback);

  void addContentListener(ContentListener contentListener);

  void removeContentListener(ContentListener contentListener);

  void addConnectorPermissionChangeListener(ConnectorPermissionChangeListener listener);

  void removeConnectorPermissionChangeListener(ConnectorPermissionChangeListener listener);

  void setCurrentActivity(Activity activity);

  boolean isPermissionEnabled();

  ContextCoreStatus getStatus();
}
