/*
 * Converts profiles and custom attributes to JSON text and back, for storing them in preferences
 * and for the upload. Attributes are written as an object keyed by each attribute's key, with its
 * categories as an array of key and probability. Writing throws IllegalArgumentException on JSON
 * errors, while reading throws JSONException, which callers such as loadProfile turn into null.
 * For example, a profile with creationTime 1, no attributes and no custom attributes becomes
 * {"creationTime":1,"attributes":{}} and reads back with the same time, no attributes and null
 * custom attributes.
 */
package com.zalsavo.faar.service.profiling;

import com.fenrirel.profile.AttributeCategory;
import com.fenrirel.profile.CustomAttributes;
import com.fenrirel.profile.Profile;
import com.fenrirel.profile.ProfileAttribute;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Writes a profile (the rule engine's or a plain one) as JSON and reads it back as a plain Profile:
 * {"creationTime":1,"attributes":{"interests":{"key":"interests","attributeCategories":[{"key":"music",
 * "probability":0.5}]}},"customAttributes":{"attributes":{"name":"value"}}}.
 */
public class ProfileMapper {

	/**
	 * JSONException is wrapped in an unchecked exception, so callers of toJson need no catch
	 * block.
	 */
	public final String toJson(Profile profile) {
		try {
			JSONObject json = new JSONObject();
			json.put("creationTime", profile.getCreationTime());
			JSONObject attributes = new JSONObject();
			for (ProfileAttribute attribute : profile.getAttributes().values()) {
				JSONArray categories = new JSONArray();
				for (AttributeCategory category : attribute.getAttributeCategories())
					categories.put(new JSONObject().put("key", category.getKey()).put("probability", category.getProbability()));
				// Two attributes with the same key end up as one entry, the later one replacing
				// the earlier.
				attributes.put(attribute.getKey(), new JSONObject().put("key", attribute.getKey()).put("attributeCategories", categories));
			}
			json.put("attributes", attributes);
			// Left out when null; toProfile reads it only when present, so a null value survives
			// the round trip.
			if (profile.getCustomAttributes() != null)
				json.put("customAttributes", customJson(profile.getCustomAttributes()));
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public final Profile toProfile(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		Profile profile = new Profile();
		// A missing creationTime reads as 0.
		profile.setCreationTime(json.optLong("creationTime"));
		JSONObject attributes = json.optJSONObject("attributes");
		// The iterator is null when there is no "attributes" object, which ends the loop at once.
		for (Iterator<String> keys = attributes == null ? null : attributes.keys(); keys != null && keys.hasNext(); ) {
			JSONObject item = attributes.getJSONObject(keys.next());
			ProfileAttribute attribute = new ProfileAttribute();
			// A missing "key" makes getString throw JSONException, which fails the whole read.
			attribute.setKey(item.getString("key"));
			JSONArray categories = item.optJSONArray("attributeCategories");
			for (int i = 0; categories != null && i < categories.length(); i++) {
				AttributeCategory category = new AttributeCategory();
				category.setKey(categories.getJSONObject(i).getString("key"));
				// A missing probability reads as 0.
				category.setProbability(categories.getJSONObject(i).optDouble("probability", 0));
				attribute.addCategory(category);
			}
			profile.addAttribute(attribute);
		}
		if (json.has("customAttributes"))
			profile.setCustomAttributes(toCustomAttributes(json.getJSONObject("customAttributes").toString()));
		return profile;
	}

	public final String toJson(CustomAttributes attributes) {
		try {
			return customJson(attributes).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public final CustomAttributes toCustomAttributes(String text) throws JSONException {
		// The "attributes" object is required; text such as "{}" throws JSONException.
		JSONObject values = new JSONObject(text).getJSONObject("attributes");
		CustomAttributes attributes = new CustomAttributes();
		for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
			String key = keys.next();
			attributes.addStringAttribute(key, values.getString(key));
		}
		return attributes;
	}

	/**
	 * Each value is taken with getStringAttribute; in org.json, putting a null value leaves that
	 * key out.
	 */
	private static JSONObject customJson(CustomAttributes attributes) throws JSONException {
		JSONObject values = new JSONObject();
		for (String key : attributes.keys())
			values.put(key, attributes.getStringAttribute(key));
		return new JSONObject().put("attributes", values);
	}
}
