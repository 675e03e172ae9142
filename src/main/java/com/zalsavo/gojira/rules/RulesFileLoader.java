package com.zalsavo.gojira.rules;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.fenrirel.profileengine.InvalidRuleException;
import com.fenrirel.profileengine.Rule;
import com.fenrirel.util.AppUtils;
import com.zalsavo.rules.RuleFileReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rules: the downloaded file once one has been validated, else the rules shipped with the app
 * (assets/rules.json).
 */
public class RulesFileLoader {
	private static final String SHIPPED_RULES = "rules.json";
	private static final Logger log = AppUtils.newLogger(RulesFileLoader.class.getName());

	private final Context context;
	private final RulesPreferences preferences;
	private String loadedVersion;

	public RulesFileLoader(Context context, RulesPreferences preferences) {
		this.context = context;
		this.preferences = preferences;
	}

	/** Reads every rule of the file; when all are valid the file becomes the rules in use. */
	public final void validateExternalFile(String path) throws InvalidRuleException {
		try (InputStream in = new FileInputStream(path)) {
			RuleFileReader reader = new RuleFileReader();
			reader.open(in);
			while (reader.hasMoreRules())
				reader.nextRule();
		} catch (IOException e) {
			throw new InvalidRuleException("Cannot read rules file " + path, e);
		}
		preferences.setExternalFilename(path);
	}

	/** The rules in use; a rule that fails validation is left out. */
	public final List<Rule> loadRules() {
		List<Rule> rules = new ArrayList<>();
		String path = preferences.getExternalFilename();
		loadedVersion = preferences.getRulesVersion();
		try (InputStream in = path != null && new File(path).exists() ? new FileInputStream(path)
				: context.getAssets().open(SHIPPED_RULES)) {
			RuleFileReader reader = new RuleFileReader();
			reader.open(in);
			while (reader.hasMoreRules()) {
				try {
					rules.add(reader.nextRule());
				} catch (InvalidRuleException e) {
					log.d("Skipping rule", e);
				}
			}
		} catch (IOException e) {
			log.d("Failed to read rules", e);
		}
		return rules;
	}

	/** True when other rules have been installed since the last loadRules. */
	public final boolean hasNewRules() {
		String version = preferences.getRulesVersion();
		return version != null && !version.equals(loadedVersion);
	}
}
