/*
 * Collects static helpers: logger and tracer factories, a mapping from response codes to
 * ContextConnectorError values, argument checks, hex conversion, and building push events from an
 * Android Bundle. It also lazily creates process-wide instances of the context service objects
 * that the create methods share. JSON goes through two separately cached mappers: a synchronized
 * proximity mapper behind fromJson and toJson, and an app mapper that registers type-specific
 * mappers for geofences, visits, attribute sets and profiles. An instance also serves as a Clock
 * backed by system time and the default time zone.
 */
package com.fenrirel.util;

import android.content.Context;
import android.os.Bundle;

import com.ralrelix.android.util.Clock;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.ralrelix.logging.Tracer;
import com.ralrelix.proximity.ProximityError;
import com.fenrirel.location.GeoFence;
import com.fenrirel.location.GeoFenceCircle;
import com.fenrirel.location.GeoFencePolygon;
import com.fenrirel.location.Point;
import com.fenrirel.location.Visit;
import com.fenrirel.profile.AttributeCategory;
import com.fenrirel.profile.CustomAttributes;
import com.fenrirel.profile.Profile;
import com.fenrirel.profile.ProfileAttribute;
import com.fenrirel.profiling.attributes.AttributeSet;
import com.fenrirel.visits.VisitHistory;
import com.drasano.gimbalproximity.common.ProximityException;
import com.drasano.gimbalproximity.common.json.mapper.ProximityMappers;
import com.drasano.gimbalproximity.core.errors.AdvertisementException;
import com.drasano.gimbalproximity.core.errors.ErrorCode;
import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.faar.json.JsonReadException;
import com.zalsavo.faar.json.JsonWriteException;
import com.zalsavo.faar.json.ObjectWithInnerContainerMapper;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.protocol.content.PushEventContent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.internal.context.convert.ContextConverter;
import com.dorrizo.usercontext.internal.context.convert.ContextMapper;
import com.dorrizo.usercontext.plugin.PluginService;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.impl.GeofencePermission;
import com.dorrizo.usercontext.impl.InterestPermission;
import com.dorrizo.usercontext.internal.dispatch.ContentEventDispatcher;
import com.dorrizo.usercontext.internal.dispatch.PermissionDispatcher;
import com.dorrizo.usercontext.internal.place.PlaceChangeDispatcher;
import com.dorrizo.usercontext.internal.place.PlaceEventDispatcher;
import com.dorrizo.usercontext.service.sensor.pipeline.impl.SensorPipeline;
import com.dorrizo.usercontext.service.source.ContextSource;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;

public final class AppUtils implements Clock {
	/**
	 * Public and mutable, and nothing in this class assigns it.
	 */
	public static ContextRequest contextClient;
	private static GeofencePermission geofencePermission;
    private static PluginService pluginService;
    private static InterestPermission interestPermission;
    private static UserContextProperties contextProperties;
    private static JsonMapper jsonMapper;

    public static Tracer newTracer(String name) { return new Tracer(name); }
    /**
     * Returns a Tracer, so one object serves as both the tracer and the trace logger.
     */
    public static TraceLogger newTraceLogger(String name) { return newTracer(name); }
    public static Logger newLogger(String name) { return new Logger(name); }
    public static Logger loggerFor(Class<?> klas) { return newLogger(klas.getName()); }
    /**
     * The checks are independent equality tests on distinct codes, so their order does not matter.
     * For example, 10000 gives AUTHENTICATION_FAILURE and 400 gives SERVER_ERROR. The codes 10001,
     * 401 and 500 all give NETWORK_ERROR, and any other code, such as 404, gives
     * UNEXPECTED_CONTEXT_CONNECTOR_ERROR.
     */
    public static com.dorrizo.usercontext.protocol.ContextConnectorError toContextError(int responseCode) {
        com.dorrizo.usercontext.protocol.ContextConnectorError ce = null;

        if (10000 == responseCode) {
            ce = com.dorrizo.usercontext.protocol.ContextConnectorError.AUTHENTICATION_FAILURE;
        } else if (HttpStatus.BAD_REQUEST.value() == responseCode) {
            ce = com.dorrizo.usercontext.protocol.ContextConnectorError.SERVER_ERROR;
        } else if (10001 == responseCode) {
            ce = com.dorrizo.usercontext.protocol.ContextConnectorError.NETWORK_ERROR;
        } else if (HttpStatus.UNAUTHORIZED.value() == responseCode) {
            ce = com.dorrizo.usercontext.protocol.ContextConnectorError.NETWORK_ERROR;
        } else if (HttpStatus.INTERNAL_SERVER_ERROR.value() == responseCode) {
            ce = com.dorrizo.usercontext.protocol.ContextConnectorError.NETWORK_ERROR;
        } else {
            ce = com.dorrizo.usercontext.protocol.ContextConnectorError.UNEXPECTED_CONTEXT_CONNECTOR_ERROR;
        }

        return ce;
    }

    // some utility functions
    public static void requireText(String value, String errorMessage) {
        // StringUtils.hasText rejects null, the empty string and strings made only of whitespace,
        // so "  " fails the check just like null.
        if (StringUtils.hasText(value)) return;
        throw new IllegalArgumentException(errorMessage);
    }

    public static void requireNonNull(Object value, String errorMessage) {
        if (value != null) return;
        throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Removes every '<', '>', '-' and plain space; none of them is special in a regex here. For
     * example, "<ab cd-ef>" becomes "abcdef". Tabs and other whitespace are kept, and null passes
     * through as null.
     */
    public static String removeFormatting(String str) {
        return (str != null) ? str.replaceAll("<", "")
                .replaceAll(">", "").replaceAll("-", "").replaceAll(" ", "") : null;
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            throw new ProximityException(ProximityError.PROXIMITY_UNKNOWN_TYPE);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes negative bytes format as two digits, so (byte) 0xFF gives
            // "ff" rather than a sign-extended value. The whole string is uppercased at the end,
            // so {0x0A, (byte) 0xFF} gives "0AFF" and an empty array gives "".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Expects an even number of hex digits, in either case. "0aff" gives {0x0A, (byte) 0xFF}. An
     * odd length is rejected like any other malformed input.
     */
    public static byte[] hexToBytes(String s) {
        if (s == null || s.length() % 2 != 0) {
            throw new ProximityException(ProximityError.PROXIMITY_UNKNOWN_TYPE);
        }
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i = i + 2) {
            // Character.digit returns -1 for any character that is not a hex digit, which the
            // check below turns into the same exception as an odd length.
            byte highNibble = (byte) Character.digit(s.charAt(i), 16);
            byte lowNibble = (byte) Character.digit(s.charAt(i + 1), 16);
            if (highNibble < 0 || lowNibble < 0) {
                throw new ProximityException(ProximityError.PROXIMITY_UNKNOWN_TYPE);
            }
            // The high digit is shifted into the upper four bits. For example, "7f" gives 7 << 4 +
            // 15 = 127, and "ff" gives 255, which the byte cast stores as -1.
            data[i / 2] = (byte) ((highNibble << 4) + lowNibble);
        }
        return data;
    }

    /**
     * Copies four string extras from the Bundle; a missing key yields null for that field. The
     * event time is the moment of conversion, not a value carried in the Bundle.
     */
    public static PushEvent toPushEvent(Bundle bundle) {
        PushEvent pe = new PushEvent();
        pe.setTitle(bundle.getString("TL"));
        pe.setDescription(bundle.getString("DESC"));
        pe.setContentUUID(bundle.getString("CID"));
        pe.setActionTag(bundle.getString("XD"));
        pe.setEventTime(System.currentTimeMillis());
        return pe;
    }

    public static PushEventContent toPushContent(PushEvent event, Long orgId) {
        PushEventContent pec = new PushEventContent();
        pec.setPushEvent(event);
        pec.setOrganizationId(orgId);
        return pec;
    }

    public static void rejectClientMode(ServiceCallback<?> callback) {
        // Always fails the callback with code 20000 and never calls success.
        callback.failure(20000, "Client only mode not implemented");
    }

	public static UserContextProperties getUserContextProperties(Context context) {
	    // Created from the first Context passed in. Later calls return that same instance whatever
	    // Context they pass.
	    if (contextProperties == null)
	        contextProperties = new UserContextProperties(context);
	    return contextProperties;
	}

	public static PluginService getPluginService(Context context) {
		if (pluginService == null)
		    pluginService = new com.dorrizo.usercontext.plugin.PluginService(context);
		return pluginService;
	}

	/**
	 * Building a consent can start the service core, whose plugins ask for the consent meanwhile; the one
	 * they were handed is kept, so the process holds one of each.
	 */
	public static InterestPermission getInterestPermission(Context context) {
	    if (interestPermission == null) {
	        InterestPermission built = new InterestPermission(context);
	        if (interestPermission == null)
	            interestPermission = built;
	    }
	    return interestPermission;
	}

	public static GeofencePermission getGeofencePermission(Context context) {
	    if (geofencePermission == null) {
	        // Uses the same re-check as getInterestPermission: if building the permission already
	        // stored one, that stored instance is kept and the new one is dropped.
	        GeofencePermission built = new GeofencePermission(context);
	        if (geofencePermission == null)
	            geofencePermission = built;
	    }
	    return geofencePermission;
	}

    public static ContextSource createContextSource(Context context) {
        // Each call builds a new ContextSource and converter, but all of them share the single
        // InterestPermission.
        return new ContextSource(getInterestPermission(context), new ContextConverter());
    }

    public static PlaceEventDispatcher createPlaceEventDispatcher(Context context) {
	    // Both dispatcher factories build new objects around the one shared GeofencePermission, so
	    // place events and place changes consult the same permission.
	    return new PlaceEventDispatcher(getGeofencePermission(context));
	}

	public static PlaceChangeDispatcher createPlaceChangeDispatcher(Context context) {
        return new PlaceChangeDispatcher(new ContextMapper(), getGeofencePermission(context));
    }

	/**
	 * Needs no Context, and each call gets its own pair of dispatchers.
	 */
	public static SensorPipeline createSensorPipeline() {
        return new SensorPipeline(new ContentEventDispatcher(), new PermissionDispatcher());
	}

    /**
     * Synchronized, so concurrent first calls create only one proximity mapper. The field it fills
     * is declared further down and is read only through this method.
     */
    private static synchronized JsonMapper getProximityMapper() {
        if (proximityMapper == null) {
            proximityMapper = ProximityMappers.newMapper();
        }
        return proximityMapper;
    }

    public static <T> T fromJson(String json, Class<T> klas) {
        try {
            // Any failure while reading, of any exception type, is rethrown as an
            // AdvertisementException carrying the parse error code and the original cause.
            return getProximityMapper().readValue(klas, json);
        } catch (Exception ex) {
            throw new AdvertisementException(ErrorCode.PROXIMITY_INTERNAL_JSON_PARSE_ERROR, ex);
        }
    }

    public static <T> String toJson(T container) {
        try {
            // Write failures are wrapped the same way but with the separate JSONIFY error code, so
            // callers can tell reading from writing.
            return getProximityMapper().writeValueAsString(container);
        } catch (Exception ex) {
            throw new AdvertisementException(ErrorCode.PROXIMITY_INTERNAL_JSONIFY_ERROR, ex);
        }
    }

    /**
     * Kept apart from jsonMapper; the two mappers are built and cached independently.
     */
    private static JsonMapper proximityMapper;

	@Override
	public final long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	@Override
	public final TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}

	public static JsonMapper getJsonMapper() {
		// Built on first use and then reused. Each container registration names the field that
		// holds a collection and the class of its elements, for example the "visits" field of
		// VisitHistory with Visit elements.
		if (AppUtils.jsonMapper == null) {
			AppUtils.jsonMapper = new JsonMapper();
			// GeoFence and GeoFencePolygon get their own mappers, which write and read a "type"
			// field so that the right subclass is rebuilt.
			AppUtils.jsonMapper.addMapper(GeoFence.class, new GeoFenceMapper());
			AppUtils.jsonMapper.addMapper(GeoFencePolygon.class, new PointsMapper());
			AppUtils.jsonMapper.addMapper(AttributeSet.class, new ObjectWithInnerContainerMapper<AttributeSet>(AttributeSet.class, "attributes", String.class));
			AppUtils.jsonMapper.addMapper(VisitHistory.class, new ObjectWithInnerContainerMapper<VisitHistory>(VisitHistory.class, "visits", Visit.class));
			AppUtils.jsonMapper.addMapper(AttributeCategory.class, new ObjectWithInnerContainerMapper<AttributeCategory>(AttributeCategory.class, "attributeCategories", AttributeCategory.class));
			AppUtils.jsonMapper.addMapper(ProfileAttribute.class, new ObjectWithInnerContainerMapper<ProfileAttribute>(ProfileAttribute.class, "attributeCategories", AttributeCategory.class));
			// Profile is registered through addInnerField instead of the three-argument
			// constructor, and it declares its "attributes" field as holding ProfileAttribute
			// values.
			ObjectWithInnerContainerMapper<Profile> profileMapper = new ObjectWithInnerContainerMapper<Profile>(Profile.class);
			profileMapper.addInnerField("attributes", ProfileAttribute.class);
			AppUtils.jsonMapper.addMapper(Profile.class, profileMapper);			
			AppUtils.jsonMapper.addMapper(CustomAttributes.class, new ObjectWithInnerContainerMapper<CustomAttributes>(CustomAttributes.class, "attributes", String.class));
		}
		return AppUtils.jsonMapper;
	}
	
	/**
	 * Adds the polygon's "points" field with Point elements on top of the type tagging inherited
	 * from GeoFenceMapper.
	 */
	static final class PointsMapper extends GeoFenceMapper {
		public PointsMapper() {
			addInnerField("points", Point.class);
		}
	}
	
	static class GeoFenceMapper extends ObjectWithInnerContainerMapper {
		public GeoFenceMapper() {
			super(GeoFence.class);
		}
		
		@Override
		protected void addExtras(Object toSerialize, JSONObject json) throws JsonWriteException {
			try {
				if (toSerialize instanceof com.fenrirel.location.GeoFenceCircle) {
					json.put("type", "GeoFenceCircle");
				}
				else if (toSerialize instanceof com.fenrirel.location.GeoFencePolygon) {
					json.put("type", "GeoFencePolygon");
				}
				else {
					// Any other GeoFence subclass fails with IllegalArgumentException. This is not
					// wrapped in JsonWriteException, because only JSONException is caught here.
					throw new IllegalArgumentException("Unrecognized geo gence type: "+toSerialize.getClass().getName());	
				}
			}
			catch (JSONException e) {
				throw new JsonWriteException(e);
			}
		}
		
		@Override
		protected GeoFence createInstanceFor(JSONObject json) throws JsonReadException {
			return parseGeoFence(json);
		}
		
		/**
		 * Returns a new, empty instance of the subclass named by "type"; the tag written by
		 * addExtras selects it.
		 */
		private static GeoFence parseGeoFence(JSONObject json) throws JsonReadException {
			try {
				GeoFence g = null;
				// org.json's getString throws JSONException when "type" is absent. The catch below
				// turns that into JsonReadException, just like an unknown tag.
				String type = json.getString("type");
				if ("GeoFenceCircle".equals(type)) {
					g = new GeoFenceCircle();
				}
				else if ("GeoFencePolygon".equals(type)) {
					g = new GeoFencePolygon();
				}
				else {
					throw new JsonReadException("Unrecognized geo gence type: "+type);	
				}
				
				return g;
			}
			catch (JSONException e) {
				throw new JsonReadException(e);
			}
		}
	}
}
