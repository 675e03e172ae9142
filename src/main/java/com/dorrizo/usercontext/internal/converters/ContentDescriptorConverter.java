/*
 * Copies a service content descriptor field by field into a new public one; the uuid becomes the
 * content id.
 */
package com.dorrizo.usercontext.internal.converters;

import com.dorrizo.usercontext.protocol.ContentDescriptor;

/** Turns the service's content descriptor into the public one. */
public final class ContentDescriptorConverter {

    public static ContentDescriptor toApiDescriptor(com.zalsavo.faar.protocol.content.ContentDescriptor source) {
        ContentDescriptor descriptor = new ContentDescriptor();
        descriptor.setContentId(source.getUuid());
        descriptor.setTitle(source.getTitle());
        descriptor.setContentDescription(source.getDescription());
        // Without attributes on the source, the public attributes are left unset rather than set
        // to null through a call.
        if (source.getContentAttributes() != null) {
            descriptor.setContentAttributes(source.getContentAttributes().getAttributes());
        }
        descriptor.setExpires(source.getExpires());
        return descriptor;
    }
}
