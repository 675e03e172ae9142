/*
 * Answers consent questions from ApplicationInfo and builds the consent features on their first
 * request. Acceptance reads the app's subscription flag and readiness reads its registration flag,
 * both asked again on each call. getItems creates the geofence and interests plugins once, calls
 * init on each, and caches the list; getActiveItems filters that list down to the items whose
 * privacy control is enabled.
 */
package com.zalsavo.faar.privacy;

import android.content.Context;

import com.dorrizo.usercontext.plugin.GeofencePlugin;
import com.dorrizo.usercontext.plugin.InterestsPlugin;
import com.zalsavo.faar.plugins.api.PrivacyItem;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.util.UserContextProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's consent to the context features: whether it was given (the app's subscription on the
 * backend) and the features it covers (place detection and interests), set up when the service core
 * starts.
 */
public class PrivacyConsent {
    private final Context context;
    private final ApplicationInfo applicationInfo;
    /**
     * Null until the first getItems call. After that, the same two-item list is returned to every
     * caller.
     */
    private List<PrivacyItem> items;

    public PrivacyConsent(Context context, UserContextProperties properties, ApplicationInfo applicationInfo) {
        this.context = context;
        this.applicationInfo = applicationInfo;
    }

    public final boolean isAccepted() {
        return applicationInfo.isSubscribed();
    }

    public final boolean isReady() {
        return applicationInfo.isRegistered();
    }

    /**
     * Synchronized so that concurrent first calls build and initialise the plugins just once per
     * instance.
     */
    public final synchronized List<PrivacyItem> getItems() {
        if (items == null) {
            items = Arrays.<PrivacyItem>asList(new GeofencePlugin(context), new InterestsPlugin(context));
            for (PrivacyItem item : items) {
                item.init();
            }
        }
        return items;
    }

    /**
     * Returns a new list on each call, in getItems order, so callers can change it without
     * touching the cached items.
     */
    public final List<PrivacyItem> getActiveItems(Context context) {
        List<PrivacyItem> active = new ArrayList<PrivacyItem>();
        for (PrivacyItem item : getItems()) {
            if (item.getPrivacyControl().isEnabled()) {
                active.add(item);
            }
        }
        return active;
    }
}
