package com.dorrizo.usercontext.internal.context.convert;

import com.dorrizo.usercontext.internal.converters.places.PrivatePlaceConverter;

/** The private-place converter under the name AppUtils hands to the place change dispatcher. */
public class ContextMapper extends PrivatePlaceConverter {
}
