/*
 * Holds interest categories as a list and demographics as an ordered name/value map. Both start
 * empty and non-null, but the setters may replace them with any value, including null.
 */
package com.dorrizo.usercontext.protocol.profile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The user's interest categories and demographics. */
public class Profile {
  private List<String> categories = new ArrayList<String>();
  private Map<String, String> demographics = new LinkedHashMap<String, String>();

  /**
   * ProfileHandler adds straight into the returned list, so it must stay mutable.
   */
  public List<String> getCategories() { return categories; }
  public void setCategories(List<String> categories) { this.categories = categories; }
  public Map<String, String> getDemographics() { return demographics; }
  public void setDemographics(Map<String, String> demographics) { this.demographics = demographics; }
}
