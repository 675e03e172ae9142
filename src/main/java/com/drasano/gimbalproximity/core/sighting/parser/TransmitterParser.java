package com.drasano.gimbalproximity.core.sighting.parser;

/** Parser for the transmitter service id; its advertisements carry the common payload layout. */
public class TransmitterParser extends FallbackParser {
}
