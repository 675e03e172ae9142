package com.ralrelix.proximity;

import com.ralrelix.proximity.impl.Visit;

import java.util.Date;

/** Visit events: arrival at a transmitter, each later sighting, and departure. */
public interface VisitListener {
    void didArrive(Visit visit);

    void receivedSighting(Visit visit, Date date, int rssi);

    void didDepart(Visit visit);
}
