package com.dorrizo.usercontext.events.internal.channel.core;

/** Carries user context events to their subscribers. */
public interface UserContextChannel {
  void publish(UserContextEvent event);

  void subscribe(Subscriber subscriber);

  interface Subscriber {
    void onUserContextEvent(UserContextEvent event);
  }
}
