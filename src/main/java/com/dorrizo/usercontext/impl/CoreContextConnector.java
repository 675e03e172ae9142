/*
 * Exposes the core user-context operations by handing each call to a CoreApi obtained from
 * ContextCoreFactory, usually wrapping the caller's result callback in a CallbackWrapper. Content
 * listeners go to the factory's shared store and permission-change listeners to its subscription
 * helper. The factory caches all three in static fields, so every connector built in a process
 * shares the same objects. The only state kept here is the enableInProgress flag, guarded by the
 * instance lock, which turns away a second enable until the first one calls back.
 */
package com.dorrizo.usercontext.impl;

import android.app.Activity;
import android.content.Context;

import com.ralrelix.android.util.ContextUtils;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.ContentListener;
import com.dorrizo.usercontext.ContextConnectorStatusCallback;
import com.dorrizo.usercontext.ContextCoreConnector;
import com.dorrizo.usercontext.ContextCoreStatus;
import com.dorrizo.usercontext.StatusCallback;
import com.dorrizo.usercontext.impl.core.ContextCoreFactory;
import com.dorrizo.usercontext.impl.core.CoreApi;
import com.dorrizo.usercontext.impl.core.SubscriptionHelper;
import com.dorrizo.usercontext.impl.core.content.listeners.SharedStore;
import com.dorrizo.usercontext.connector.callback.CallbackWrapper;
import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.dorrizo.usercontext.protocol.ContentDescriptorHistory;
import com.dorrizo.usercontext.protocol.Query;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

import java.util.List;

public final class CoreContextConnector implements ContextCoreConnector
{
    /**
     * Cached by the factory, so only the first context given to ContextCoreFactory.getInstance
     * decides how the core is built; later contexts do not change it.
     */
    private final CoreApi core;
    private final SharedStore contentNotifier;
    private final SubscriptionHelper permissionNotifier;
    /**
     * Set under the lock when an enable starts and cleared under the lock in both the success and
     * the failure path. If the core never calls back, it stays true and every later enable is
     * refused.
     */
    private boolean enableInProgress;

    public CoreContextConnector(Context context)
    {
		// Validation runs before any factory call, so no shared singleton is built from a context
		// that fails it.
		ContextUtils.validate(context);
		
		this.core = ContextCoreFactory.getInstance(context);
		this.permissionNotifier = ContextCoreFactory.getSubscriptionHelper();
		this.contentNotifier = ContextCoreFactory.getSharedStore();
    }

    @Override
    public void enable(final Activity activity, final Callback<Void> callback) {
    	// only one enable request may run at a time
    	synchronized (this) {
    		if(!this.enableInProgress) {
    			this.enableInProgress = true;
    			// The core is called while this lock is held. Java monitors are reentrant, so a
    			// callback that runs at once on the same thread can still take the lock and clear
    			// the flag.
    			this.core.enable(activity,
    					new CallbackWrapper<Void>(new Callback<Void>(){
    						@Override
    						public void success(Void result) {
    							// The flag is cleared before the caller's callback runs, so a
    							// caller may start a new enable from inside success or failure and
    							// it will be accepted.
    							synchronized (CoreContextConnector.this) {
    								CoreContextConnector.this.enableInProgress = false;
    							}
    							callback.success(result);
    						}

    						@Override
    						public void failure(final int errorCode, final String errorMessage) {
    							synchronized (CoreContextConnector.this) {
    								CoreContextConnector.this.enableInProgress = false;
    							}
    							callback.failure(errorCode, errorMessage);
    						}
    					}));
    		} else {
    			// A refused request is reported straight to the caller's callback, without a
    			// CallbackWrapper, while the lock is still held.
    			callback.failure(ContextConnectorError.ENABLE_REQUEST_CURRENTLY_IN_PROGRESS.getErrorCode(),
    					ContextConnectorError.ENABLE_REQUEST_CURRENTLY_IN_PROGRESS.getErrorMessage());
    		}
    	}
    }
    
    @Override
    public void deleteAllUserData(final Callback<Void> callback) {
    	core.deleteAllUserData(new CallbackWrapper<Void>(callback));
    }
    
    @Override
    public void requestDetailedStatus(final ContextConnectorStatusCallback callback) {
    	// Unlike the other requests, both status requests pass the caller's callback on unwrapped.
    	core.requestDetailedStatus(callback);
    }

    @Override
    public void checkStatus(final StatusCallback callback) {
        core.checkStatus(callback);
    }
    
    @Override
    public void showUpdatePermissionsUI(Activity activity, final Callback<Void> callback) {
    	core.showUpdatePermissionsUI(activity, new CallbackWrapper<Void>(callback));
    }
    
    @Override
    public void requestContentHistory(final Callback<List<ContentDescriptorHistory>> callback) {
    	core.requestContentHistory(new CallbackWrapper<List<ContentDescriptorHistory>>(callback));
    }

    @Override
    public void searchContent(final Query query, final Callback<List<ContentDescriptor>> callback) {
    	core.searchContent(query, new CallbackWrapper<List<ContentDescriptor>>(callback));
    }

    @Override
    public void addContentListener(ContentListener contentListener) {
    	// The shared store is the object that CoreConnector registers with the content manager, so
    	// listeners added here get content events from that registration.
    	contentNotifier.addContentListener(contentListener);
    }
    
    @Override
    public void removeContentListener(ContentListener contentListener) {
    	contentNotifier.removeContentListener(contentListener);
    }
    
    @Override
    public void addConnectorPermissionChangeListener(final ConnectorPermissionChangeListener listener) {
    	permissionNotifier.addConnectorPermissionChangeListener(listener);
    }
    
    @Override
    public void removeConnectorPermissionChangeListener(final ConnectorPermissionChangeListener listener) {
    	permissionNotifier.removeConnectorPermissionChangeListener(listener);
    }


	@Override
	public void setCurrentActivity(final Activity activity) {
		core.setCurrentActivity(activity);
		
	}

	@Override
	public boolean isPermissionEnabled() {
		return this.core.isPermissionEnabled();
	}
	
	@Override
	public ContextCoreStatus getStatus() {
		return this.core.getStatus();
	}
}
