package com.dorrizo.usercontext.protocol;

/** What caused content to be delivered. */
public final class Trigger {
  public enum TYPE { TIME, PLACE, QUERIED }

  private Trigger() {}
}
