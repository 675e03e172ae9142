package com.dorrizo.usercontext.protocol;

import java.util.HashMap;
import java.util.Map;

/** An application event to log, with name/value attributes. */
public class AnalyticEvent {
  private final Map<String, String> attributes = new HashMap<String, String>();

  public AnalyticEvent addAttribute(String name, String value) {
    attributes.put(name, value);
    return this;
  }

  /** Valid when no attribute name is empty. */
  public boolean checkValidity() {
    for (String name : attributes.keySet()) {
      if (name == null || name.length() == 0) return false;
    }
    return true;
  }

  /** Read by the SDK through reflection. */
  private Map<String, String> getAttributes() {
    return attributes;
  }
}
