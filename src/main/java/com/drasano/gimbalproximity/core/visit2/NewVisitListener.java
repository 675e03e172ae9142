package com.drasano.gimbalproximity.core.visit2;

/** Told when a visit opens. */
public interface NewVisitListener {
    void onNewVisit();
}
