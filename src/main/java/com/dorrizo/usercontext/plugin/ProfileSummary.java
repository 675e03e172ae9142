/*
 * Flattens a Profile into two string lists for display: categories are copied as they are and
 * demographics become "key: value" lines. A null profile, or a null category list or demographics
 * map, just leaves that list empty.
 */
package com.dorrizo.usercontext.plugin;

import com.dorrizo.usercontext.protocol.profile.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The interests screen's view of a profile: category names and "name: value" demographics. */
final class ProfileSummary {
  private final List<String> categories = new ArrayList<String>();
  private final List<String> demographics = new ArrayList<String>();

  ProfileSummary(Profile profile) {
    if (profile != null) {
      if (profile.getCategories() != null) categories.addAll(profile.getCategories());
      if (profile.getDemographics() != null) {
        for (Map.Entry<String, String> e : profile.getDemographics().entrySet()) {
          // For example, the entry gender to female becomes the line "gender: female"; lines
          // follow the map's iteration order.
          demographics.add(e.getKey() + ": " + e.getValue());
        }
      }
    }
  }

  /**
   * False for a null or empty profile, true if either list has at least one line.
   */
  boolean hasContent() {
    return !categories.isEmpty() || !demographics.isEmpty();
  }

  /**
   * Returns the internal list itself, so a caller's change shows up here too.
   */
  List<String> getCategories() {
    return categories;
  }

  List<String> getDemographics() {
    return demographics;
  }
}
