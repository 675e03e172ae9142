/*
 * Ties the interest permission to the interests profile builder. init registers this plugin with
 * the permission and enables the builder when the permission is allowed, each permission change
 * reads isAllowed again, and appRevoked resets the permission and disables the builder. The plugin
 * offers no recommended sensors and no debug view. It creates one PersonalizationPlugin as its
 * privacy control on first request and returns a new InterestsDetailView as its detail view.
 */
package com.dorrizo.usercontext.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.plugins.api.PrivacyItem;
import com.zalsavo.faar.plugins.api.RecommendedSensor;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.connector.PrivacyControl;
import com.dorrizo.usercontext.connector.ServiceFactory;
import com.dorrizo.usercontext.impl.InterestPermission;
import com.dorrizo.usercontext.plugin.feature.PersonalizationPlugin;
import com.dorrizo.usercontext.ui.DebugDialog;

import java.util.ArrayList;
import java.util.List;

public class InterestsPlugin implements PrivacyItem, ConnectorPermissionChangeListener {

	private Context context;
	private ProfileBuilder interestsManager;
	private InterestPermission interestsSettings;

	public InterestsPlugin(Context context) {
		AppUtils.newTraceLogger(InterestsPlugin.class.getName());
		this.context = context;
	}

	/**
	 * Must run before permissionChanged or appRevoked, which use the fields set here.
	 */
	@Override
	public void init() {
		this.interestsSettings = AppUtils.getInterestPermission(context);
		this.interestsSettings.addListener(this);
		this.interestsManager = new ServiceFactory(context).getInterestsManager();
		this.interestsManager.setEnabled(interestsSettings.isAllowed());
	}

	@Override
	public void permissionChanged(Boolean value) {
		// The passed value is ignored in favour of isAllowed, which is read again from the
		// settings.
		this.interestsManager.setEnabled(interestsSettings.isAllowed());
	}

	@Override
	public PrivacyControl getPrivacyControl() {
		if (privacyControl == null) {
			privacyControl = new PersonalizationPlugin(this.context);
		}
		return privacyControl;
	}
	private PrivacyControl privacyControl;

	@Override
	public List<RecommendedSensor> getRecommendedSensors(Activity activity) {
		return new ArrayList<RecommendedSensor>();
	}

	@Override
	public View getDebugView(Activity activity) {
		return null;
	}

	@Override
	public void appRevoked() {
		this.interestsSettings.reset();
		this.interestsManager.setEnabled(false);

	}

	@Override
	public View getDetailView(Activity activity, DebugDialog dialog) {
		// A new view is built on every call, and each new InterestsDetailView starts its own
		// profile fetch from its constructor.
		return new InterestsDetailView(activity, dialog);
	}

}
