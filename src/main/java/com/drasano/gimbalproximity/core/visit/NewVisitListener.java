package com.drasano.gimbalproximity.core.visit;

/** Told when a visit opens. */
public interface NewVisitListener {
    void onNewVisit();
}
