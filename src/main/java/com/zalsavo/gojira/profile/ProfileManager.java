package com.zalsavo.gojira.profile;

import android.content.Context;

import com.fenrirel.profileengine.Action;
import com.fenrirel.profileengine.CategoryImpact;
import com.fenrirel.profileengine.Matcher;
import com.fenrirel.profileengine.Rule;
import com.fenrirel.profileengine.matchers.InstalledAppMatcher;
import com.fenrirel.profileengine.matchers.ValueThresholdMatcher;
import com.zalsavo.faar.service.profile.ProfileManagerBase;
import com.zalsavo.gojira.denali.DenaliServiceConnector;
import com.zalsavo.gojira.profile.attribute.AttributeProfile;
import com.zalsavo.gojira.rules.RulesFileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rule engine: applies the rules to the device data and hands the profile to its uploader.
 */
public class ProfileManager {
	private final Context context;
	private final RulesFileLoader rulesLoader;
	private final DeviceData deviceData;
	private BatteryStatus batteryStatus;
	private ProfileManagerBase uploader;

	public ProfileManager(Context context, RulesFileLoader rulesLoader, DenaliServiceConnector denali) {
		this.context = context;
		this.rulesLoader = rulesLoader;
		this.deviceData = new DeviceData(context, denali);
	}

	public final void setBatteryStatus(BatteryStatus batteryStatus) {
		this.batteryStatus = batteryStatus;
	}

	public final void setUploader(ProfileManagerBase uploader) {
		this.uploader = uploader;
	}

	public final Context getContext() {
		return context;
	}

	/** Builds the profile and hands it to the uploader, unless the battery is low. */
	public final void updateProfile() {
		if (batteryStatus == null || batteryStatus.isProfilingAllowed())
			uploader.publish(buildProfile());
	}

	/**
	 * Every category a rule names is listed; each matching rule raises its categories, and the
	 * categories of an attribute that no matching rule raised lose the same share.
	 */
	private AttributeProfile buildProfile() {
		AttributeProfile profile = new AttributeProfile();
		List<Rule> matched = new ArrayList<>();
		Map<String, List<String>> raised = new HashMap<>();
		for (Rule rule : rulesLoader.loadRules()) {
			boolean matches = matches(rule.getMatcher());
			if (matches)
				matched.add(rule);
			for (Action action : rule.getActions())
				for (CategoryImpact impact : action.getModifications()) {
					profile.addCategory(action.getAttributeKey(), impact);
					if (matches)
						listFor(raised, action.getAttributeKey()).add(impact.getCategoryKey());
				}
		}
		for (Rule rule : matched)
			for (Action action : rule.getActions())
				for (CategoryImpact impact : action.getModifications())
					profile.addImpact(action.getAttributeKey(), impact, raised.get(action.getAttributeKey()));
		profile.setCreationTime(System.currentTimeMillis());
		return profile;
	}

	private boolean matches(Matcher matcher) {
		if (matcher instanceof InstalledAppMatcher)
			return deviceData.isInstalled(((InstalledAppMatcher) matcher).getUrl());
		ValueThresholdMatcher threshold = (ValueThresholdMatcher) matcher;
		return threshold.matches(deviceData.valueOf(threshold));
	}

	private static List<String> listFor(Map<String, List<String>> map, String key) {
		List<String> list = map.get(key);
		if (list == null)
			map.put(key, list = new ArrayList<>());
		return list;
	}
}
