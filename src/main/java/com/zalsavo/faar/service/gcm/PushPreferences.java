/*
 * Persists two push ids in a private preferences file: the registration id from the push service
 * and the id last uploaded to the backend. PushReceiver compares them to skip uploading an id that
 * was already sent.
 */
package com.zalsavo.faar.service.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push registration id of this device and the one last uploaded to the backend.
 */
public class PushPreferences {
    private static final String REGISTRATION_ID = "REGISTRATION_ID";
    private static final String UPLOADED_ID = "UPLOADED_ID";

    private final SharedPreferences prefs;

    public PushPreferences(Context context) {
        prefs = context.getSharedPreferences("com.zalsavo.faar.push", Context.MODE_PRIVATE);
    }

    public final String getRegistrationId() {
        return prefs.getString(REGISTRATION_ID, null);
    }

    public final void setRegistrationId(String registrationId) {
        // commit writes synchronously, so the id is on disk when the setter returns.
        prefs.edit().putString(REGISTRATION_ID, registrationId).commit();
    }

    public final String getUploadedId() {
        return prefs.getString(UPLOADED_ID, null);
    }

    public final void setUploadedId(String registrationId) {
        prefs.edit().putString(UPLOADED_ID, registrationId).commit();
    }
}
