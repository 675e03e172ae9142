/*
 * Implements CoreApi on the service context from BaseContextConnector. The constructor hooks the
 * shared store into the content manager and the subscription helper into the activity processor,
 * so both receive events from then on. enable picks an EnableStrategy method from the application
 * status. Deletion, history and search run only after the enabled check. Status requests and the
 * permissions screen go through dispatchRequest, and the permission queries read the status
 * provider captured at construction.
 */
package com.dorrizo.usercontext.impl.core;

import android.app.Activity;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.content.ContentManager;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.user.application.ApplicationStatus;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextConnectorStatusCallback;
import com.dorrizo.usercontext.ContextCoreStatus;
import com.dorrizo.usercontext.StatusCallback;
import com.dorrizo.usercontext.impl.PermissionCallback;
import com.dorrizo.usercontext.consent.DebugPanel;
import com.dorrizo.usercontext.impl.core.content.listeners.SharedStore;
import com.dorrizo.usercontext.connector.BaseContextConnector;
import com.dorrizo.usercontext.connector.ContextConnector;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.connector.callback.StatusProvider;
import com.dorrizo.usercontext.content.handlers.ContentHistoryHandler;
import com.dorrizo.usercontext.handlers.ContentQueryHandler;
import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentDescriptorHistory;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.ContextConnectorPermissions;
import com.dorrizo.usercontext.protocol.ContextConnectorStatus;
import com.dorrizo.usercontext.protocol.Query;
import com.dorrizo.usercontext.ui.DebugDialog;

import java.util.List;

public class CoreConnector extends BaseContextConnector implements CoreApi
{
	private static final Logger log = AppUtils.newLogger(CoreConnector.class.getName());
	private final EnableStrategy enableStrategy;
	private final StatusProvider permissionStatus;
	
	public CoreConnector(final ContextRequest core, final ContextConnector connector, final SharedStore sharedStore, final SubscriptionHelper permissionChangeDispatcher, final EnableStrategy enableStrategy) {
		super(core, connector);
		this.enableStrategy = enableStrategy;
		this.permissionStatus = core.getStatusProvider();
		// This registration happens for each CoreConnector built; the factory builds only one per
		// process.
		getServiceContext().getContentManager().registerContentListener(sharedStore);
		getServiceContext().getActivityProcessor().addListener(permissionChangeDispatcher);
	}

	@Override
	public void enable(final Activity activity, final Callback<Void> callback) {
		log.debug("Call enable");
		final ApplicationStatus userState  = getServiceContext().getApplicationInfo().getStatus();
		// Each known status picks one strategy method. Any other value reaches default, where no
		// strategy runs and the callback is never invoked. A null status makes the switch throw
		// NullPointerException.
		switch (userState) {
		case USER_DOES_NOT_EXIST:
			enableStrategy.enableNewUser(callback, activity);
			break;
		case USER_NOT_REGISTERED:
			enableStrategy.enableUnregistered(callback, activity);
			break;
		case ENABLED:								
			enableStrategy.enableEnabled(callback, activity);
			break;
		case DISABLED:
			enableStrategy.enableDisabled(callback, activity);
			break;
		default:
			break;
		}
	}
	
    @Override
    public void deleteAllUserData(final Callback<Void> callback) {
	// Deletion runs only when the enabled check passes for this callback.
	if (isGimbalEnabled(callback)) {
		// The user is registered first; the deletion's outcome goes to the callback. Any
		// registration failure is reported as NO_USER_ID, whatever its code.
		registerUser(new ServiceCallback<Void>() {
			@Override
			public void success(final Void result) {
				getConnector().deleteUserData(callback);
			};
			
			@Override
			public void failure(final int errorCode, final String errorMessage) {
				callback.failure(ContextConnectorError.NO_USER_ID.getErrorCode(), ContextConnectorError.NO_USER_ID.getErrorMessage());
			};
		});	
	}	
    }
    
    @Override
    public void checkStatus(final StatusCallback callback) {
    	log.debug("Call checkStatus");
    	// StatusCallbackServiceCallbackWrapper adapts the public status callback to the service
    	// callback that dispatchRequest expects.
    	dispatchRequest(getServiceContext(), new StatusCallbackServiceCallbackWrapper(callback));
    }
    
    @Override
    public void requestDetailedStatus(final ContextConnectorStatusCallback callback) {
    	// Success and failure are relayed to the caller unchanged, including the original error
    	// code and message.
    	dispatchRequest(getServiceContext(), new ServiceCallback<ContextConnectorStatus>() {
			@Override
			public void success(ContextConnectorStatus result) {
				callback.success(result);
			}
			
			@Override
			public void failure(int errorCode, String errorMessage) {
				callback.failure(errorCode, errorMessage);				
			}
		}
		);
    }
    
    @Override
    public void showUpdatePermissionsUI(final Activity activity, final Callback<Void> callback) {
    	// Both outcomes open the same dialog. The only difference is the boolean given to
    	// DebugPanel: true when granted, false when denied.
    	dispatchRequest(getServiceContext(), new PermissionCallback(callback) {

			@Override
			public void onGranted(final ContextConnectorPermissions permissions) {
				final DebugDialog dialog = new DebugDialog(activity);
				final DebugPanel view = new DebugPanel(activity, true, dialog, getServiceContext().getPrivacyConsent(), CoreConnector.this);
				dialog.setStateChangeHandler(new GrantedViewHandler(view));
				// The dialog is shown before its content view is set, and success is reported once
				// it is shown, not when the user closes it.
				dialog.show();
				dialog.setContentView(view);
				callback.success(null);

			}
			
			@Override
			public void onDenied(final ContextConnectorPermissions permissions) {
				final DebugDialog dialog = new DebugDialog(activity);
				final DebugPanel view = new DebugPanel(activity, false, dialog, getServiceContext().getPrivacyConsent(), CoreConnector.this);
				dialog.setStateChangeHandler(new GrantedViewHandler(view));
				dialog.show();
				dialog.setContentView(view);
				callback.success(null);
			}
		});
    };
    
    @Override
	public void requestContentHistory(final Callback<List<ContentDescriptorHistory>> callback) {
		log.debug("Call getContentHistory");
		if(isGimbalEnabled(callback)) {
			// Initialization is ensured before the content manager and application info are read
			// for the history handler.
			ensureInitialized();
			ContentManager contentManager = getServiceContext().getContentManager();
			ApplicationInfo applicationInfo = getServiceContext().getApplicationInfo();
			ContentHistoryHandler contentHistoryHandler = new ContentHistoryHandler(contentManager,applicationInfo);
			contentHistoryHandler.fetch(callback);
		}
    }	
    
    @Override
	public void searchContent(final Query query,
			final Callback<List<ContentDescriptor>> callback) {
    	log.debug("Call searchContentWithQuery");
    	// A null query is refused with INVALID_ARGUMENTS before the enabled check, so it gets that
    	// error even when the app is disabled.
    	if(query == null) {
    		callback.failure(ContextConnectorError.INVALID_ARGUMENTS.getErrorCode(),ContextConnectorError.INVALID_ARGUMENTS.getErrorMessage());
    		return;
    	}
    	if(isGimbalEnabled(callback)) {
	    	final ContentManager contentManager = getServiceContext().getContentManager(); 
	    	ContentQueryHandler contentQueryHandler = new ContentQueryHandler(contentManager);
	    	contentQueryHandler.runQuery(query, callback);
    	}
    }      

	
    public void registerUser(final ServiceCallback<Void> callback) {
    	// FailureMappingCallback drops the User on success and maps failure codes, so callers get
    	// a null result or a ContextConnectorError.
    	getServiceContext().getUserService().register(new FailureMappingCallback(callback));
    }
	
    public PrivacyConsent getSettings() {
    	return getServiceContext().getPrivacyConsent();
    }

	@Override
	public void setCurrentActivity(final Activity currentActivity) {
		getServiceContext().getListenerRegistry().onActivityChanged(currentActivity);
		
	}

	@Override
	public boolean isPermissionEnabled() {
		return this.permissionStatus.isPermissionEnabled();
	}
	
	@Override
	public ContextCoreStatus getStatus() {
		return this.permissionStatus.getStatus();
	}
}
