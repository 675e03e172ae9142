/*
 * Loads the user profile and stores or reads custom attributes. The constructor keeps the
 * attribute converter, takes the profile store from the request and adds the given permission sink
 * as a listener on the interest permission obtained from the connector's api client context.
 * fetchProfile follows the isGimbalEnabled, ensureInitialized, read-components order and passes
 * its callback to a new ProfileHandler. The attribute methods work directly on the request's
 * store, copying between the two CustomAttributes types key by key.
 */
package com.dorrizo.usercontext.internal.profile;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.profiling.ProfileStore;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.connector.BaseContextConnector;
import com.dorrizo.usercontext.connector.ContextConnector;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.internal.permission.api.PermissionSink;
import com.dorrizo.usercontext.internal.profile.api.ProfileService;
import com.dorrizo.usercontext.protocol.profile.CustomAttributes;
import com.dorrizo.usercontext.protocol.profile.Profile;
import com.dorrizo.usercontext.support.conversion.protocol.CustomAttributesConverter;
import com.dorrizo.usercontext.support.handler.ProfileHandler;

/**
 * Implementation of the profile service.
 */
public class ProfileManager extends BaseContextConnector implements ProfileService {
	               
	private final static TraceLogger log = AppUtils.newTraceLogger(ProfileManager.class.getName());

	private CustomAttributesConverter attributesConverter;
	
	/**
	 * Store from the request, used by the attribute methods; fetchProfile reads the service
	 * context's profile store instead, after initialization.
	 */
	private ProfileStore attributeStore;
	
    public ProfileManager(ContextRequest request, 
    		ContextConnector connector, 
    		CustomAttributesConverter attributesConverter, 
    		PermissionSink registration) {

    	super(request, connector);
    	this.attributesConverter = attributesConverter;
    	this.attributeStore = request.getProfileStore();

    	// register permission listener
    	AppUtils.getInterestPermission(connector.getApiClient().getContext()).addListener(registration);
	}
	
	@Override
    public final void fetchProfile(Callback<Profile> callback) {
    	
    	if (isGimbalEnabled(callback)) {
    		ensureInitialized();
    		ProfileBuilder profiles = getServiceContext().getProfileBuilder();
    		// Components are read only after ensureInitialized so the handler gets ready
    		// dependencies.
    		ProfileStore attributes = getServiceContext().getProfileStore();
    		
    		new ProfileHandler(profiles, attributes).loadProfile(callback);
    	}
	}

	@Override
	public final void setCustomAttributes(CustomAttributes customAttributes) {
		com.fenrirel.profile.CustomAttributes result;
		// A null argument reaches the store as null rather than as an empty attribute set.
		if (customAttributes == null) {
			result = null;
		} else {
			result = new com.fenrirel.profile.CustomAttributes();
			// Only string attributes are copied; for example keys tier=gold and city=Oslo become
			// two string attributes on the stored object.
			for (String key : customAttributes.keys()) {
				result.addStringAttribute(key, customAttributes.getStringAttribute(key));
			}
		}
		this.attributeStore.storeCustomAttributes(result);
		
	}

	@Override
	public final CustomAttributes getCustomAttributes() {
		com.fenrirel.profile.CustomAttributes source = this.attributeStore.loadCustomAttributes();
		CustomAttributes result;
		// When the store holds nothing the caller gets null, not an empty CustomAttributes.
		if (source == null) {
			result = null;
		} else {
			result = new CustomAttributes();
			// Copies back key by key as strings, the reverse of setCustomAttributes, so a stored
			// tier=gold reads back as tier=gold.
			for (String key : source.keys()) {
				result.addStringAttribute(key, source.getStringAttribute(key));
			}
		}
		return result;
	}

}
