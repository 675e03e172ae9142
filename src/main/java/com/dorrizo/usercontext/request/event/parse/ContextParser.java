package com.dorrizo.usercontext.request.event.parse;

/** Parses the context requests that clients send to the service. */
public class ContextParser {
}
