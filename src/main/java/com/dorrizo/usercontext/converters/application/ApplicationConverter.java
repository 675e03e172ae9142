package com.dorrizo.usercontext.converters.application;

/** Held by the application registry; it converts nothing. */
public final class ApplicationConverter {
}
