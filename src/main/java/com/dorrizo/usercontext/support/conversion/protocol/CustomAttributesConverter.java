package com.dorrizo.usercontext.support.conversion.protocol;

/** Handed to the profile manager, which copies custom attributes key by key itself. */
public class CustomAttributesConverter {
}
