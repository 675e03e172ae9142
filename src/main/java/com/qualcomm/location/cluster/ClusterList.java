package com.qualcomm.location.cluster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Groups time-ordered fixes into places. A fix joins the nearest place whose centre is within
 * RADIUS_M, else it starts a new one. Consecutive fixes at one place, no more than MAX_GAP_S
 * apart, make one visit. Places with fewer than MIN_FIXES fixes (passing through) are left out;
 * the rest are listed most fixes first.
 */
public final class ClusterList {
    static final double RADIUS_M = 150;
    static final int MAX_GAP_S = 2 * 60 * 60;
    static final int MIN_FIXES = 2;

    private final List<Cluster> all = new ArrayList<>();
    private final List<Cluster> places = new ArrayList<>();
    private Cluster current;
    private TimeStamp lastTime;

    /** Adds ControlGroup fixes, oldest first. */
    public void addLocations(Iterator<?> fixes) {
        while (fixes.hasNext()) {
            add((ControlGroup) fixes.next());
        }
        places.clear();
        for (Cluster c : all) {
            if (c.count() >= MIN_FIXES) places.add(c);
        }
        Collections.sort(places, new Comparator<Cluster>() {
            @Override
            public int compare(Cluster a, Cluster b) {
                return b.count() - a.count();
            }
        });
    }

    private void add(ControlGroup fix) {
        Cluster nearest = null;
        double best = RADIUS_M;
        for (Cluster c : all) {
            double d = c.center().distanceTo(fix.position);
            if (d <= best) {
                best = d;
                nearest = c;
            }
        }
        if (nearest == null) {
            nearest = new Cluster();
            all.add(nearest);
        }
        nearest.add(fix);
        if (nearest == current && fix.time.seconds() - lastTime.seconds() <= MAX_GAP_S) {
            nearest.lastVisit().extend(fix.time);
        } else {
            nearest.startVisit(fix.time);
        }
        current = nearest;
        lastTime = fix.time;
    }

    public int size() {
        return places.size();
    }

    public Cluster get(int i) {
        return places.get(i);
    }
}
