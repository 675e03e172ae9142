package com.zalsavo.faar.service.client;

import android.content.Context;

/**
 * The push token store handed to the client registry strategies.
 */
public class GcmTokenStore {
    public GcmTokenStore(Context context) {
    }
}
