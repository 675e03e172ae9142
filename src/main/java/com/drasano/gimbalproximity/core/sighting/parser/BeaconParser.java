package com.drasano.gimbalproximity.core.sighting.parser;

/** Parser for the beacon service id; its advertisements carry the common payload layout. */
public class BeaconParser extends FallbackParser {
}
