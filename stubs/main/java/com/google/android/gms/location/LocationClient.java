/*
 * Stand-in for Google Play services' legacy LocationClient (Play services is a device service that
 * no registry serves). It hands on to Android's LocationManager: the last location is the newest of
 * the providers' last known ones, and updates come from GPS (high accuracy) or the network provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connecting succeeds on the main looper whenever a LocationManager exists. Each Play services
 * listener is wrapped in a platform listener and kept in a map, so that removal can find the
 * wrapper.
 */
public class LocationClient implements GooglePlayServicesClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Map<LocationListener, android.location.LocationListener> listeners = new ConcurrentHashMap<>();
    private volatile boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** Connects and reports the result on the main thread. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager() == null) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                } else {
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public Location getLastLocation() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
        Location best = null;
        for (String provider : manager().getProviders(true)) {
            Location l = manager().getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    /** Delivers updates on the calling thread's looper. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, forward);
        // Only high-accuracy priority maps to GPS; every other priority uses the network provider.
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // The fastest interval becomes the minimum time between updates, with no minimum distance.
        manager().requestLocationUpdates(provider, request.getFastestInterval(), 0f, forward, Looper.myLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager().removeUpdates(forward);
        }
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
