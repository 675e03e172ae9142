package com.dorrizo.usercontext.support.handler;

import com.fenrirel.profile.AttributeCategory;
import com.fenrirel.profile.ProfileAttribute;
import com.zalsavo.faar.service.profiling.ProfileStore;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.profile.Profile;

/**
 * Loads the last built profile in the public form: the "interests" attribute's categories, and
 * each other attribute with its most likely category as a demographic. With no profile built yet
 * the builder is asked for one and an empty profile is returned.
 */
public class ProfileHandler {
  private static final String INTERESTS = "interests";
  private final ProfileBuilder builder;
  private final ProfileStore store;

  public ProfileHandler(ProfileBuilder builder, ProfileStore store) {
    this.builder = builder;
    this.store = store;
  }

  public void loadProfile(Callback<Profile> callback) {
    com.fenrirel.profile.Profile source = store.loadProfile();
    Profile profile = new Profile();
    if (source == null) {
      builder.forceRefresh();
    } else {
      for (ProfileAttribute attribute : source.getAttributes().values()) {
        if (INTERESTS.equals(attribute.getKey())) {
          for (AttributeCategory category : attribute.getAttributeCategories()) {
            profile.getCategories().add(category.getKey());
          }
        } else {
          AttributeCategory best = null;
          for (AttributeCategory category : attribute.getAttributeCategories()) {
            if (best == null || category.getProbability() > best.getProbability()) best = category;
          }
          if (best != null) profile.getDemographics().put(attribute.getKey(), best.getKey());
        }
      }
    }
    callback.success(profile);
  }
}
