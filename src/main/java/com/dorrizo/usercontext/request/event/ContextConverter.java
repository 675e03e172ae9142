package com.dorrizo.usercontext.request.event;

import com.dorrizo.usercontext.content.convert.EventContentConverter;

/** The converter the service hands the content manager for its channel events. */
public class ContextConverter extends EventContentConverter {
}
