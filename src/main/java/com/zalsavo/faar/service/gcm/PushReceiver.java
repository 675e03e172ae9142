/*
 * Makes sure the backend knows this device's push token. A registration id is requested for the
 * sender id only when none is stored, then posted to the user's "push" resource unless it equals
 * the id last uploaded. Results go to the caller's ServiceCallback, and the uploaded id is
 * recorded only after a successful post.
 */
package com.zalsavo.faar.service.gcm;

import com.zalsavo.faar.protocol.UserPushDetail;
import com.zalsavo.faar.service.DeviceInfoManager;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.privateapi.PushDetailRestClient;
import com.zalsavo.faar.service.util.FaarPreferences;

import java.io.IOException;

/**
 * Registers this device with the push service for the app's sender id and uploads the
 * registration id to the backend ("push" resource of the user).
 */
public class PushReceiver {
    private final GcmRegistrar registrar;
    private final PushPreferences pushPreferences;
    private final FaarPreferences preferences;
    private final PushDetailRestClient<UserPushDetail> client;
    private final EndpointUrls endpoints;
    private final DeviceInfoManager deviceInfo;

    public PushReceiver(GcmRegistrar registrar, PushPreferences pushPreferences, FaarPreferences preferences,
                        PushDetailRestClient<UserPushDetail> client, EndpointUrls endpoints, DeviceInfoManager deviceInfo) {
        this.registrar = registrar;
        this.pushPreferences = pushPreferences;
        this.preferences = preferences;
        this.client = client;
        this.endpoints = endpoints;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Fails (10001) while no sender id is set or the push service is unavailable; an id already
     * uploaded is not sent again.
     */
    public final void register(final ServiceCallback<UserPushDetail> callback) {
        String senderId = preferences.getPushToken();
        if (senderId == null || !registrar.isPlayServicesAvailable()) {
            callback.failure(10001, "Push service not available");
            return;
        }
        String token = pushPreferences.getRegistrationId();
        // A stored registration id is reused as is; only when none is stored is the registrar
        // asked, and its IOException becomes failure 10001.
        if (token == null) {
            try {
                token = registrar.register(senderId);
            } catch (IOException e) {
                callback.failure(10001, e.getMessage());
                return;
            }
            pushPreferences.setRegistrationId(token);
        }
        final UserPushDetail detail = new UserPushDetail();
        detail.setPushToken(token);
        detail.setPlatform("android");
        detail.setDeviceId(deviceInfo.getDeviceId());
        // Compared after the detail is built, so the early success still carries token, platform
        // and device id; on a first run the uploaded id is null and the post goes ahead.
        if (token.equals(pushPreferences.getUploadedId())) {
            callback.success(detail);
            return;
        }
        // getUrl throws ServiceException 10000 when no user is registered; that exception reaches
        // the caller directly, not through the callback.
        client.post(endpoints.getUrl("push"), detail, UserPushDetail.class, new ServiceCallback<UserPushDetail>() {
            @Override
            public void success(UserPushDetail result) {
                // Stored only on success, so a failed post is tried again on the next register
                // call.
                pushPreferences.setUploadedId(detail.getPushToken());
                callback.success(detail);
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                callback.failure(errorCode, errorMessage);
            }
        });
    }
}
