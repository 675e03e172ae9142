package com.fenrirel.location;

/**
 * An area on the map; JSON names its kind in a "type" field (see AppUtils.getJsonMapper).
 */
public abstract class GeoFence {
}
