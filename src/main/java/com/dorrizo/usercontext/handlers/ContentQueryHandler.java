/*
 * Runs a content search for an API query. The query is cast to QueryForAnyAttributes, its search
 * attributes are read through a non-public getter by reflection and put into a ContentFilter, and
 * the content manager then searches asynchronously. Each service descriptor in the result is
 * converted to an API descriptor before it reaches the caller. Any exception while building the
 * filter or starting the search, including a query of another type, is reported as the
 * unexpected-connector error.
 */
package com.dorrizo.usercontext.handlers;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.content.ContentDescriptor;
import com.zalsavo.faar.protocol.content.ContentFilter;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.content.ContentManager;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.internal.converters.ContentDescriptorConverter;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.Query;
import com.dorrizo.usercontext.protocol.QueryForAnyAttributes;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentQueryHandler {

	private static final Logger logger = AppUtils.newLogger(ContentQueryHandler.class.getName());

    private ContentManager contentService;

    /**
     * Converts in input order, one API descriptor per service descriptor; an empty input gives an
     * empty list.
     */
    private static List<com.dorrizo.usercontext.protocol.ContentDescriptor> toApiDescriptors(List<ContentDescriptor> serviceContentDescriptors) {
        List<com.dorrizo.usercontext.protocol.ContentDescriptor> apiContentDescriptors = new ArrayList<com.dorrizo.usercontext.protocol.ContentDescriptor>();
        for (ContentDescriptor serviceContentDescriptor : serviceContentDescriptors) {
            apiContentDescriptors.add(ContentDescriptorConverter.toApiDescriptor(serviceContentDescriptor));
        }
        return apiContentDescriptors;
    }

    public ContentQueryHandler(ContentManager contentService) {
        this.contentService = contentService;
    }

    public final void runQuery(Query apiQuery, final Callback<List<com.dorrizo.usercontext.protocol.ContentDescriptor>> callback) {

        try {
            // A query of any other Query type throws ClassCastException here, and the catch below
            // handles it.
            QueryForAnyAttributes queryForAnyAttributes = (QueryForAnyAttributes)apiQuery;
            ContentFilter contentFilter = new ContentFilter();
            // getDeclaredMethod searches only the runtime class itself, so a subclass that does
            // not declare this getter fails with NoSuchMethodException.
            Method getter = queryForAnyAttributes.getClass().getDeclaredMethod("getSearchAttributes");
            // Lets invoke call the getter even if it is not accessible from this package; without
            // it invoke could throw IllegalAccessException.
            getter.setAccessible(true);
            Map<String, List<Object>> searchAttributes = (Map<String, List<Object>>)getter.invoke(queryForAnyAttributes);
            contentFilter.setSearchAttributes(searchAttributes);
            contentService.searchContent(contentFilter, new ServiceCallback<List<ContentDescriptor>>() {
                @Override
                public void success(List<ContentDescriptor> serviceContentDescriptors) {
                    callback.success(toApiDescriptors(serviceContentDescriptors));
                }

                @Override
                public void failure(int errorCode, String errorMessage) {
                    // Search failures pass the service's code and message through unchanged, with
                    // no mapping to a context-connector error.
                    callback.failure(errorCode, errorMessage);
                }
            });
        } catch (Exception e) {
            // Only the synchronous setup is covered here. The caller gets the generic unexpected
            // error, and the cause goes only to the debug log.
            logger.d("Error invoking getter method on Query object, in mapper.", e);
            callback.failure(ContextConnectorError.UNEXPECTED_CONTEXT_CONNECTOR_ERROR.getErrorCode(),
                    ContextConnectorError.UNEXPECTED_CONTEXT_CONNECTOR_ERROR.getErrorMessage());
        }
    }

}
