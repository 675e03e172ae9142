/*
 * Pairs a key with an ordered list of categories, looked up by category key. The list starts
 * empty, can be replaced wholesale through the setter, and is returned live rather than copied.
 */
package com.fenrirel.profile;

import java.util.ArrayList;
import java.util.List;

public class ProfileAttribute {
	private String key;
	private List<AttributeCategory> attributeCategories;
	
	public ProfileAttribute() {
		this.attributeCategories = new ArrayList<>();
	}
	
	public String getKey() {
		return this.key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public List<AttributeCategory> getAttributeCategories() {
		return this.attributeCategories;
	}
	
	public void setAttributeCategories(List<AttributeCategory> attributeCategories) {
		this.attributeCategories = attributeCategories;
	}
	
	public void addCategory(AttributeCategory category) {
		this.attributeCategories.add(category);
	}
	
	/**
	 * A linear scan that returns the first category whose key equals the argument, or null when
	 * none matches or the list is empty.
	 */
	public AttributeCategory getCategory(String categoryKey) {
		AttributeCategory result = null;
		
		for (AttributeCategory category : this.attributeCategories) {
			if (category.getKey().equals(categoryKey)) {
				result = category;
				break;
			}
		}

		return result;
	}

	public AttributeCategory normalizedCategory(String attributeValue) {
		return null;
	}
}
