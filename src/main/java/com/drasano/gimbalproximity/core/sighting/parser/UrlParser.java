package com.drasano.gimbalproximity.core.sighting.parser;

/** Parser for the url service id; its advertisements carry the common payload layout. */
public class UrlParser extends FallbackParser {
}
