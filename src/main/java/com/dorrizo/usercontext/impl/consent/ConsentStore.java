package com.dorrizo.usercontext.impl.consent;

/**
 * The user's answer to the opt-in in this process. Once accepted, a later enable (say after a
 * failed registration) registers again without asking; the lasting record is the subscription the
 * registration gives.
 */
public class ConsentStore {
  private boolean accepted;

  public synchronized void save(boolean accepted) {
    this.accepted = accepted;
  }

  public synchronized boolean isAccepted() {
    return accepted;
  }
}
