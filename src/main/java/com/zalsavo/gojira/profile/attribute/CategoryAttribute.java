/*
 * Holds the categories of one profile attribute together with the weight given to categories not
 * yet seen. Categories are created lazily at the current remainingWeight. Each impact adds to its
 * own category and, when an active list is given, multiplies remainingWeight by (1 - impact) and
 * reduces every category outside that list. So the order matters: a category created late starts
 * from the weight that earlier impacts left.
 */
package com.zalsavo.gojira.profile.attribute;

import com.ralrelix.logging.Logger;
import com.fenrirel.profile.AttributeCategory;
import com.fenrirel.profile.ProfileAttribute;
import com.fenrirel.profileengine.CategoryImpact;
import com.fenrirel.util.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryAttribute extends ProfileAttribute {
	private static final Logger log = AppUtils.newLogger(CategoryAttribute.class
			.getName());

	private final Map<String, Category> categories = new HashMap<>();
	/**
	 * Starts at 1. For example, impacts of 0.2 and then 0.5 with active lists take it to 0.8 and
	 * then 0.4, so a category first seen after that starts at 0.4.
	 */
	private double remainingWeight = 1;

	@Override
	public AttributeCategory getCategory(String key) {
		return categoryFor(key);
	}

	public CategoryAttribute(final String key) {
		this.setKey(key);
	}

	private Category categoryFor(final String key) {
		Category category = this.categories.get(key);
		if (category == null) {
			category = new Category(key, this.remainingWeight);
			this.categories.put(key, category);
			this.addCategory(category);
		}
		return category;
	}

	public final void addImpact(final CategoryImpact categoryImpact,
			final List<String> activeCategories) {
		log.debug("    attribute: " + this.getKey() + "  category: "
				+ categoryImpact.getCategoryKey() + "  impact: "
				+ categoryImpact.getProbability());
		this.applyImpact(categoryImpact.getCategoryKey(),
				categoryImpact.getProbability().doubleValue(), activeCategories);
	}

	private void applyImpact(final String categoryKey, final double impact,
			final List<String> activeCategories) {
		// The category is created before the loop, so if its key is missing from activeCategories
		// it is reduced too.
		this.categoryFor(categoryKey).addImpact(impact);

		// With a null list only the target category changes, and remainingWeight stays the same.
		if (activeCategories != null) {
			// Categories outside the active list lose the weight the impacted category gained
			this.remainingWeight *= 1 - impact;
			Category category;
			for (final Iterator<Category> i = this.categories.values()
					.iterator(); i.hasNext();) {
				category = i.next();
				if (!activeCategories.contains(category.getKey())) {
					category.reduce(impact);
				}
			}
		}
	}

	/**
	 * Creates the category at the current remainingWeight if it is missing; an existing category
	 * is left unchanged.
	 */
	public final void ensureCategory(final String categoryKey) {
		this.categoryFor(categoryKey);
	}
}
