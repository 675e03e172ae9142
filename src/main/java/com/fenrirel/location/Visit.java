package com.fenrirel.location;

/**
 * A stay at a place: arrival and departure times in milliseconds.
 */
public class Visit {
    private Long placeId;
    private Long arrivalTime;
    private Long departureTime;
}
