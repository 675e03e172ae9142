/*
 * Hands out this device's id, a random UUID created on the first request and committed to private
 * preferences so that later calls and later runs get the same value.
 */
package com.zalsavo.faar.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsavo.faar.service.util.FaarPreferences;

import java.util.UUID;

/**
 * Facts about this device the backend is told: its id (made once, then kept).
 */
public class DeviceInfoManager {
    private final SharedPreferences prefs;

    public DeviceInfoManager(Context context, FaarPreferences settings) {
        this.prefs = context.getSharedPreferences("com.zalsavo.faar.device", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first calls cannot each create and store a different id.
     */
    public final synchronized String getDeviceId() {
        String id = prefs.getString("DEVICE_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("DEVICE_ID", id).commit();
        }
        return id;
    }
}
