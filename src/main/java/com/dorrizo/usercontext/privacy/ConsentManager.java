/*
 * Combines a stored per-key toggle with a connector permission check and forwards changes to
 * registered listeners. The toggle defaults to true when unset, and isAllowed needs both a granted
 * permission and the toggle. Listeners get the new value when setEnabled actually changes the
 * toggle. They get isAllowed when the subscription helper reports a permission change while the
 * toggle is on. ensureAccess turns the same checks into exceptions.
 */
package com.dorrizo.usercontext.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.connector.ServiceFactory;
import com.dorrizo.usercontext.listeners.PermissionChangeNotifier;
import com.dorrizo.usercontext.connector.listeners.PermissionChecker;
import com.dorrizo.usercontext.impl.core.ContextCoreFactory;
import com.dorrizo.usercontext.protocol.AppNotEnabledException;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.NoPermissionException;

/**
 * Keeps the last selected state of a privacy toggle.
 */
public class ConsentManager {
  /**
   * The toggle is stored as one boolean in the shared "FaarPrefs" file under prefKey, so each key
   * is its own toggle.
   */
  protected final SharedPreferences preferences;
  private final String prefKey;
  private PermissionChecker permissionChecker;

  private PermissionChangeNotifier notifier = new PermissionChangeNotifier();

  public ConsentManager(Context context, String key) {
    this.prefKey = key;
    this.preferences = context.getSharedPreferences("FaarPrefs", Context.MODE_PRIVATE);
    // permissionListener is declared further down, but field initializers run before the
    // constructor body, so it is already set when it is registered here.
    ContextCoreFactory.getSubscriptionHelper().addConnectorPermissionChangeListener(permissionListener);
    permissionChecker = new ServiceFactory(context).getPermissionChecker();
  }

  private ConnectorPermissionChangeListener permissionListener =  new ConnectorPermissionChangeListener() {
    @Override
    public void permissionChanged(Boolean value) {
      refreshState();
    }
  };

  /**
   * Notifies the listeners of the current access state while the toggle is enabled.
   */
  protected final void refreshState() {
    // With the toggle off nothing is sent, because isAllowed would be false whatever the
    // permission is.
    if (isEnabled()) {
      notifyEnabledChanged(isAllowed());
    }
  }

  public final void addListener(ConnectorPermissionChangeListener listener) {
    notifier.add(listener);
  }

  public final void removeListener(ConnectorPermissionChangeListener listener) {
    notifier.remove(listener);
  }

  public final boolean isAllowed() {
    return permissionChecker.isGranted() && isEnabled();
  }

  public final boolean isEnabled() {
    return preferences.getBoolean(prefKey, true);
  }

  public final void setEnabled(boolean enabled) {
    // Setting the value it already has writes nothing and sends no notification.
    if (isEnabled() != enabled) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(prefKey, enabled);
      editor.commit();
      // Listeners receive the toggle value, not isAllowed, so true can arrive while the permission
      // is not granted.
      notifyEnabledChanged(enabled);
    }
  }

  protected void notifyEnabledChanged(boolean enabled) {
    notifier.dispatchPermissionChanged(enabled);
  }

  /**
   * Removes the key without notifying listeners, so isEnabled reads the default true afterwards.
   */
  public final void reset() {
    SharedPreferences.Editor editor = preferences.edit();
    editor.remove(prefKey);
    editor.commit();
  }

  public void ensureAccess() throws AppNotEnabledException, NoPermissionException {
    // The app-enabled status is checked first, so a disabled app gets AppNotEnabledException even
    // when the permission is also missing.
    if (permissionChecker.getStatus().getStatusCode() != ContextConnectorError.ENABLED.getErrorCode()) {
      throw new AppNotEnabledException();
    }
    if (!isAllowed()) {
      throw new NoPermissionException(ContextConnectorError.NO_PERMISSION);
    }
  }
}
