/*
 * Receives cloud messaging broadcasts and routes push payloads to the content manager. The
 * constructor probes for the GCM library and leaves gcm null when it is absent, in which case both
 * onReceive and register do nothing. register must be called before any broadcast arrives. After
 * that, each broadcast's "NT" extra decides whether the push is handled at once as instant content
 * or fetched from the server as time-triggered content.
 */
package com.zalsavo.faar.service.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralrelix.logging.TraceLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.protocol.UserContextEventType;

public class GetInstantPushReceiver extends BroadcastReceiver {
    private static final TraceLogger LOG = AppUtils.newTraceLogger(GetInstantPushReceiver.class.getName());
    private GoogleCloudMessaging gcm;
    private Context context;
    private ContentManager contentManager;

    public GetInstantPushReceiver(Context context, ContentManager contentManager) {
        this.context = context;
        this.contentManager = contentManager;
        try {
            // Catching the Error rather than an Exception lets the receiver be built even without
            // the library.
            gcm = GoogleCloudMessaging.getInstance(context);
        }
        // the GCM library may be missing at runtime
        catch (NoClassDefFoundError ex)
        {
            gcm = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (gcm != null) { // null when GCM is unavailable
            gcm.getMessageType(intent);
            Bundle extras = intent.getExtras();
            PushEvent pushEvent;
            // "IC" pushes carry their content and are handled at once; "TC" pushes only name
            // content, which is fetched by UUID after the type is set to TIME; any other value is
            // ignored.
            boolean instant = "IC".equals(extras.get("NT"));
            boolean downloadOnly = "TC".equals(extras.get("NT"));
            if (instant) {
                pushEvent = AppUtils.toPushEvent(extras);
                contentManager.handlePushContent(pushEvent);
            } else if (downloadOnly) {
                pushEvent = AppUtils.toPushEvent(extras);
                pushEvent.setType(UserContextEventType.TIME.name());
                contentManager.fetchPushContent(pushEvent);
            }
        }
    }

    public final void register() {
        if (gcm != null) { // null when GCM is unavailable
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
            // Only broadcasters holding the SEND permission can deliver to this receiver, and the
            // null handler runs onReceive on the main thread.
            context.registerReceiver(this, intentFilter, "com.google.android.c2dm.permission.SEND", null);
        }
    }
}
