package com.zalsavo.gojira.rules;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The version (server ETag) of the installed rules and the path of the downloaded rules file.
 */
public class RulesPreferences {
	private static final String VERSION = "RULES_VERSION";
	private static final String EXTERNAL_FILE = "EXTERNAL_RULES_FILE";

	private final SharedPreferences preferences;

	public RulesPreferences(Context context) {
		preferences = context.getSharedPreferences("RulesPrefs", Context.MODE_PRIVATE);
	}

	/** Null until rules have been downloaded. */
	public String getRulesVersion() {
		return preferences.getString(VERSION, null);
	}

	public void setRulesVersion(String version) {
		preferences.edit().putString(VERSION, version).commit();
	}

	/** Null while the rules shipped with the app are in use. */
	public String getExternalFilename() {
		return preferences.getString(EXTERNAL_FILE, null);
	}

	public void setExternalFilename(String path) {
		preferences.edit().putString(EXTERNAL_FILE, path).commit();
	}
}
