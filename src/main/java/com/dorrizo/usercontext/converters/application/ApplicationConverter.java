package com.dorrizo.usercontext.converters.application;

/** Held by the application registry; it converts nothing yet. */
public final class ApplicationConverter {
}
