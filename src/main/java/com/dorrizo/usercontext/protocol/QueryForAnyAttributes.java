package com.dorrizo.usercontext.protocol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Finds content that has any of the given attribute values. */
public class QueryForAnyAttributes extends Query {
  private final Map<String, List<Object>> searchAttributes = new LinkedHashMap<String, List<Object>>();

  public QueryForAnyAttributes addAttribute(String name, Object value) {
    List<Object> values = searchAttributes.get(name);
    if (values == null) {
      values = new ArrayList<Object>();
      searchAttributes.put(name, values);
    }
    values.add(value);
    return this;
  }

  /** Read by the SDK through reflection. */
  private Map<String, List<Object>> getSearchAttributes() {
    return searchAttributes;
  }
}
