package com.dorrizo.usercontext.internal.context.convert;

/** Converts the user's context for a context source. */
public class ContextConverter {
}
