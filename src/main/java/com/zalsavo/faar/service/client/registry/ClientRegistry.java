package com.zalsavo.faar.service.client.registry;

import com.dorrizo.usercontext.connector.UserContextBackend;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.geofence.LocationListener;

/**
 * This device as a context client: the location it reports with its events is the last one the
 * location service gave it.
 */
public class ClientRegistry implements LocationListener {
    private final UserContextBackend backend;

    ClientRegistry(UserContextBackend backend) {
        this.backend = backend;
    }

    @Override
    public final void onLocationChanged(LocationEvent event) {
        backend.setLocation(event);
    }
}
