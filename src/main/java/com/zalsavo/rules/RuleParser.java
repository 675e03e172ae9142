/*
 * Turns one JSON line into a Rule. parse builds the matcher from the required "matcher" object and
 * the action list from the optional "actions" array. Any JSON error or unknown enum name comes out
 * as an IOException, so the caller sees a single kind of parse failure. Absent optional fields
 * take defaults instead of failing: an empty valueName, a threshold of 0, a probability of 0, and
 * null strings elsewhere.
 */
package com.zalsavo.rules;

import com.fenrirel.profileengine.Action;
import com.fenrirel.profileengine.CategoryImpact;
import com.fenrirel.profileengine.Matcher;
import com.fenrirel.profileengine.Matcher.MatchCategory;
import com.fenrirel.profileengine.Rule;
import com.fenrirel.profileengine.matchers.InstalledAppMatcher;
import com.fenrirel.profileengine.matchers.RegExValueThresholdMatcher;
import com.fenrirel.profileengine.matchers.ValueThresholdMatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one rule from its line, a JSON object:
 * {"matcher":{"category":"MATCH_APP","valueName":"installs","regEx":"com\\.music\\..*","threshold":1},
 *  "actions":[{"attributeKey":"interests","modifications":[{"categoryKey":"music","probability":0.5}]}]}
 * An installed-app matcher is {"category":"MATCH_INSTALLED_APP","url":"music://"}. Checking the values is
 * left to the reader.
 */
public class RuleParser {

	public final Rule parse(String line) throws IOException {
		try {
			JSONObject json = new JSONObject(line);
			// getJSONObject throws when "matcher" is missing, while optJSONArray returns null for
			// missing actions, which actions() turns into an empty list.
			return new Rule(matcher(json.getJSONObject("matcher")), actions(json.optJSONArray("actions")));
		} catch (JSONException | IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static Matcher matcher(JSONObject json) throws JSONException {
		// valueOf throws IllegalArgumentException for an unknown name such as "MATCH_FOO"; parse
		// catches it along with JSONException.
		MatchCategory category = MatchCategory.valueOf(json.getString("category"));
		if (category == MatchCategory.MATCH_INSTALLED_APP)
			return new InstalledAppMatcher(json.optString("url", null));
		String valueName = json.optString("valueName", "");
		double threshold = json.optDouble("threshold", 0);
		// Only a phone matcher without a "regEx" key becomes a plain threshold matcher. Every
		// other category except installed-app, and a phone matcher that has a regEx, gets the
		// regex variant, whose pattern may be null.
		if (category == MatchCategory.MATCH_PHONE && !json.has("regEx"))
			return new ValueThresholdMatcher(category, valueName, threshold);
		return new RegExValueThresholdMatcher(category, valueName, threshold, json.optString("regEx", null));
	}

	private static List<Action> actions(JSONArray array) throws JSONException {
		List<Action> actions = new ArrayList<>();
		// Testing for null in the loop condition lets a missing array produce no actions instead
		// of an exception; the same pattern guards "modifications" below.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject action = array.getJSONObject(i);
			List<CategoryImpact> impacts = new ArrayList<>();
			JSONArray modifications = action.optJSONArray("modifications");
			for (int j = 0; modifications != null && j < modifications.length(); j++) {
				JSONObject impact = modifications.getJSONObject(j);
				impacts.add(new CategoryImpact(impact.optString("categoryKey", null), impact.optDouble("probability", 0)));
			}
			actions.add(new Action(action.optString("attributeKey", null), impacts));
		}
		return actions;
	}
}
