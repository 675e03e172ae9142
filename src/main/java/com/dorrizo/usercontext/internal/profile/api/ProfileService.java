package com.dorrizo.usercontext.internal.profile.api;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.profile.CustomAttributes;
import com.dorrizo.usercontext.protocol.profile.Profile;

/** The user's interest profile and the application's custom attributes. */
public interface ProfileService {
  void fetchProfile(Callback<Profile> callback);

  void setCustomAttributes(CustomAttributes customAttributes);

  CustomAttributes getCustomAttributes();
}
