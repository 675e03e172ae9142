/*
 * Copies an API event's attribute map onto a service event by calling a non-public getter on
 * AnalyticEvent through reflection. An event that fails its validity check gets an empty map.
 */
package com.dorrizo.usercontext.converters;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.dorrizo.usercontext.protocol.AnalyticEvent;
import com.dorrizo.usercontext.protocol.GimbalException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class AnalyticEventMapper {
	private static final TraceLogger logger = AppUtils.newTraceLogger(AnalyticEventMapper.class.getName());

	public static void copyAttributes(AnalyticEvent apiEvent, ClientEvent serviceEvent)
		throws GimbalException {
        Map<String, String> attributesMap = new HashMap<String, String>();
        if (apiEvent.checkValidity()) {
            // on any reflection failure the attributes stay empty
            try {
                // getDeclaredMethod looks only at AnalyticEvent itself, and setAccessible lets
                // invoke reach the getter even when it is not accessible from this package.
                Method m = AnalyticEvent.class.getDeclaredMethod("getAttributes");
                m.setAccessible(true);
                // If the getter returns null, that null replaces the empty map and is what gets
                // passed on.
                attributesMap = (Map<String, String>) m.invoke(apiEvent);
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
		// This runs on every path, so the service event's attributes are replaced even when
		// nothing was copied.
		serviceEvent.setAttributes(attributesMap);		
	}
}
