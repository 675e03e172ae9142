package com.dorrizo.usercontext.core.activity.context.provider;

import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.events.internal.channel.core.UserContextChannel;
import com.dorrizo.usercontext.events.internal.channel.core.UserContextEvent;
import com.dorrizo.usercontext.storage.settings.remote.connector.ConnectorListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user context channel: content and application events go to its subscribers. A change of
 * the application's registration is published as an "APPLICATION" event.
 */
public class ContextProvider implements UserContextChannel, ConnectorListener {
  private final CopyOnWriteArrayList<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();
  private ApplicationInfo applicationInfo;
  private PrivacyConsent privacyConsent;

  public ContextProvider(ApplicationInfo applicationInfo) {
    this.applicationInfo = applicationInfo;
  }

  /** Start-up hands in the application info and the privacy consent (null in client-only mode). */
  public void initialize(ApplicationInfo applicationInfo, PrivacyConsent privacyConsent) {
    this.applicationInfo = applicationInfo;
    this.privacyConsent = privacyConsent;
  }

  @Override
  public void publish(UserContextEvent event) {
    for (Subscriber subscriber : subscribers) subscriber.onUserContextEvent(event);
  }

  @Override
  public void subscribe(Subscriber subscriber) {
    subscribers.addIfAbsent(subscriber);
  }

  @Override
  public void onChange() {
    publish(new UserContextEvent("APPLICATION", null));
  }
}
