package com.zalsavo.gojira.profile;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.fenrirel.profileengine.matchers.RegExValueThresholdMatcher;
import com.fenrirel.profileengine.matchers.ValueThresholdMatcher;
import com.qualcomm.denali.contextEngineService.ContactsPluginImpl;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.contextEngineService.DenaliContextEnginePlugin;
import com.qualcomm.denali.cxsinterface.ContactsQueryResult;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.PhoneNumbersQueryInterface;
import com.zalsavo.gojira.denali.DenaliServiceConnector;

/**
 * The device values the rules look at. Apps: "installs"/"count" (installed packages whose name matches),
 * "starts" and "time" (launches and minutes in front over the last week). URLs: "timesVisited" and "count"
 * of the browser history entries whose URL (or host) matches. Phone: "callRate" and "smsRate", per day, from
 * the context engine's contacts log. A value that cannot be read is 0.
 */
class DeviceData {
	private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;
	private static final Uri BROWSER_HISTORY = Uri.parse("content://browser/bookmarks");
	/** The contacts plugin keeps 30 days of calls and messages (dataLoggerWindowSeconds). */
	private static final int DAYS_LOGGED = 30;
	private static final int CALLS = 1 | 2 | 4;
	private static final int MESSAGES = 8 | 16;

	private final Context context;
	private final DenaliServiceConnector denali;

	DeviceData(Context context, DenaliServiceConnector denali) {
		this.context = context;
		this.denali = denali;
	}

	boolean isInstalled(String url) {
		return !context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0).isEmpty();
	}

	double valueOf(ValueThresholdMatcher matcher) {
		try {
			switch (matcher.getCategory()) {
			case MATCH_APP:
				return appValue((RegExValueThresholdMatcher) matcher);
			case MATCH_URL:
			case MATCH_URL_HOST:
				return urlValue((RegExValueThresholdMatcher) matcher);
			case MATCH_PHONE:
				return phoneValue(matcher.getValueName());
			default:
				return 0;
			}
		} catch (RuntimeException e) {
			// A provider or service that refuses (no permission, none on this device) gives nothing.
			return 0;
		}
	}

	private double appValue(RegExValueThresholdMatcher matcher) {
		long now = System.currentTimeMillis();
		String name = matcher.getValueName();
		UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		double value = 0;
		if ("time".equals(name)) {
			for (UsageStats stats : usage.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - WEEK_MS, now))
				if (matcher.matchesName(stats.getPackageName()))
					value += stats.getTotalTimeInForeground() / 60000.0;
		} else if ("starts".equals(name)) {
			UsageEvents events = usage.queryEvents(now - WEEK_MS, now);
			UsageEvents.Event event = new UsageEvents.Event();
			while (events.getNextEvent(event))
				if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && matcher.matchesName(event.getPackageName()))
					value++;
		} else {
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
				if (matcher.matchesName(info.packageName))
					value++;
		}
		return value;
	}

	private double urlValue(RegExValueThresholdMatcher matcher) {
		Cursor cursor = context.getContentResolver().query(BROWSER_HISTORY, new String[] {"url", "visits"}, null, null, null);
		double count = 0, visits = 0;
		if (cursor == null)
			return 0;
		try {
			while (cursor.moveToNext()) {
				String url = cursor.getString(0);
				String name = matcher.getCategory() == RegExValueThresholdMatcher.MatchCategory.MATCH_URL_HOST && url != null
						? Uri.parse(url).getHost() : url;
				if (matcher.matchesName(name)) {
					count++;
					visits += cursor.getInt(1);
				}
			}
		} finally {
			cursor.close();
		}
		return "timesVisited".equals(matcher.getValueName()) ? visits : count;
	}

	private double phoneValue(String name) {
		DenaliContextEngineService service = denali.getService();
		DenaliContextEnginePlugin plugin = service == null ? null : service.getPlugin(ContactsPluginImpl.class.getName());
		if (!(plugin instanceof ContactsPluginImpl))
			return 0;
		PhoneNumbersQueryInterface numbers = ((ContactsPluginImpl) plugin).get_phoneNumbersQueryService();
		ContactsQueryResult result = "callRate".equals(name)
				? numbers.GetTopPhoneNumbersByNumberOfCalls(CALLS, DenaliContextEngineServiceConstants.AnyPOI,
						DenaliContextEngineServiceConstants.AnyTimeWindow, -1)
				: numbers.GetTopPhoneNumbersByNumberOfMessages(MESSAGES, DenaliContextEngineServiceConstants.AnyPOI,
						DenaliContextEngineServiceConstants.AnyTimeWindow, -1);
		double total = 0;
		if (result.nStatus == 0)
			for (ContactsQueryResult.ContactsQueryResultRecord record : result.results)
				total += record.nNumInteractions;
		return total / DAYS_LOGGED;
	}
}
