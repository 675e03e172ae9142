package com.fenrirel.visits;

import com.fenrirel.location.Visit;

import java.util.List;

/**
 * The visits of the user, oldest first.
 */
public class VisitHistory {
    private List<Visit> visits;
}
