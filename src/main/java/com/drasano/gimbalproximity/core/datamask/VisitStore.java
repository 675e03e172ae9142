/*
 * Holds open visits in a concurrent map, so single reads and writes need no lock. getVisits
 * returns a snapshot list that later changes to the store do not alter, and changes to that list
 * do not reach the store.
 */
package com.drasano.gimbalproximity.core.datamask;

import com.drasano.gimbalproximity.InternalVisit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Open visits by transmitter identifier. Callers lock the store itself around compound updates. */
public class VisitStore {
    private final Map<String, InternalVisit> visits = new ConcurrentHashMap<>();

    public InternalVisit get(String identifier) {
        // A null key is answered with null here because ConcurrentHashMap rejects null keys.
        return identifier == null ? null : visits.get(identifier);
    }

    public void put(String identifier, InternalVisit visit) {
        // Unlike get, a null identifier or a null visit makes the map throw NullPointerException.
        visits.put(identifier, visit);
    }

    public void remove(String identifier) {
        visits.remove(identifier);
    }

    public List<InternalVisit> getVisits() {
        return new ArrayList<>(visits.values());
    }

    public boolean hasVisits() {
        return !visits.isEmpty();
    }

    public void clear() {
        visits.clear();
    }
}
