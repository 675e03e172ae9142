/*
 * Stand-in for Google Cloud Messaging (Google Play services), which no registry serves and which
 * can't be reached from here: registration hands out a token for this app and sender, made on the
 * device; no message ever arrives from a push server.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null) {
            throw new IOException("INVALID_SENDER");
        }
        String key = context.getPackageName() + "/" + String.join(",", senderIds);
        return "APA91-" + UUID.nameUUIDFromBytes(key.getBytes()).toString().replace("-", "");
    }

    public String getMessageType(Intent intent) {
        return "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
    }
}
