/*
 * Lazily builds and caches, in static fields, the single CoreApi together with the shared store
 * and subscription helper it is wired to. The enable strategy is chosen once, when getInstance
 * first runs, from the request's properties and privacy consent. Later calls return the cached
 * objects and ignore their arguments.
 */
package com.dorrizo.usercontext.impl.core;

import android.content.Context;

import com.zalsavo.faar.service.ServiceCore;
import com.dorrizo.usercontext.impl.ApiClient;
import com.dorrizo.usercontext.impl.consent.ConsentRegistry;
import com.dorrizo.usercontext.impl.consent.ConsentStore;
import com.dorrizo.usercontext.impl.core.content.listeners.SharedStore;
import com.dorrizo.usercontext.internal.dispatch.ConnectorPermissionDispatcher;
import com.dorrizo.usercontext.internal.dispatch.ContentEventDispatcher;
import com.dorrizo.usercontext.connector.ConnectorProvider;
import com.dorrizo.usercontext.connector.ContextConnector;
import com.dorrizo.usercontext.connector.ContextRequest;

public final class ContextCoreFactory extends ConnectorProvider {
	

	/**
	 * Once set, this field is returned to every later caller for the life of the process.
	 */
	private static CoreApi core;
	private static SharedStore sharedStore;
	private static SubscriptionHelper subscriptionHelper;
	
	public static CoreApi getInstance(final Context context) {
		if (core == null) {
			final ContextRequest request = ServiceCore.getInstance(context);
			final ContextConnector connector = getConnector(context);
			final ConsentRegistry consentRegistry = new ConsentRegistry();
			final EnableStrategy enableStrategy;

			// Custom opt-in uses server registration. Otherwise, settings that are already
			// accepted (or absent, in client-only mode) enable locally, and anything else goes through
			// the consent flow.
			if (request.getUserContextProperties().isCustomOptIn()) {
				// Custom opt-in needs the API client, which supplies the registration info that
				// ServerEnableStrategy sends.
				final ApiClient apiClient = ConnectorProvider.getApiClient(context);
				enableStrategy = new ServerEnableStrategy(request, apiClient);
			} else {
				// A null consent, as in client-only mode, counts as accepted here.
				if (request.getPrivacyConsent() == null || request.getPrivacyConsent().isAccepted()) {
					enableStrategy = new LocalEnableStrategy(request, consentRegistry);
				} else {
					final ConsentStore consentStore = new ConsentStore();
					enableStrategy = new ConsentEnableStrategy(request, connector, consentRegistry, consentStore);
				}

			}
			// Passing the factory's own store and helper makes the core register the same
			// instances that CoreContextConnector later gets from this factory.
			final CoreConnector coreConnector = new CoreConnector(request, connector, getSharedStore(), getSubscriptionHelper(), enableStrategy);
			core = coreConnector;
			// The registry gets the core only after construction because the strategy needed the
			// registry before the core existed.
			consentRegistry.setCore(coreConnector);
		}
		return core;
	}

	public static SharedStore getSharedStore() {
		if (sharedStore == null) {
			sharedStore = new SharedStore(new ContentEventDispatcher());
		}
		return sharedStore;
	}
    
	public static SubscriptionHelper getSubscriptionHelper() {
		if (subscriptionHelper == null) {
			// The helper is built with the key "SUBSCRIPTION" and a ConnectorPermissionDispatcher.
			subscriptionHelper = new SubscriptionHelper("SUBSCRIPTION", new ConnectorPermissionDispatcher());
		}
		return subscriptionHelper;
	}

}
