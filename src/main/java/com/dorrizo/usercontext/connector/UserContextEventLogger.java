/*
 * Adds the user id, organization id, timestamp, time-zone offset, location and an identifier to
 * each client analytics event. It then serialises the event to JSON and sends it through an
 * EventLogWriter. It also requests a client log file URL for the current user.
 * setUserApplicationProcessor must be called before logClientEvent, while setLocation may be
 * called at any time to attach coordinates to later events. An event is dropped unsent when there
 * is no current user or when JSON conversion fails.
 */
package com.dorrizo.usercontext.connector;

import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.protocol.analytics.AttributeType;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.events.EventLogWriter;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.user.application.ApplicationInfo;

import java.util.Map;

public class UserContextEventLogger implements UserContextBackend {

  private final static Logger logger = AppUtils.newLogger(
      UserContextEventLogger.class.getName());

  private final static TraceLogger debugLogger = AppUtils
      .newTraceLogger(UserContextEventLogger.class.getName());

  private final EventLogWriter eventSender;
  private final EndpointUrls urlBuilder;
  private final JsonMapper jsonMapper;
  /**
   * Latest location, null until setLocation is called; while it is null, events are sent without
   * coordinates.
   */
  private LocationEvent location;
  private final UserService userManager;
  private final TimeProvider timeSource;
  private final String identifier;

  /**
   * Must be non-null before logClientEvent runs; it supplies the organization id attribute.
   */
  private ApplicationInfo userApplicationProcessor;


  public UserContextEventLogger(UserService userApplicationStore,
      TimeProvider timeProvider, EventLogWriter eventSender,
      EndpointUrls urlBuilder,
      final String identifier) {
    this.eventSender = eventSender;
    this.urlBuilder = urlBuilder;
    this.jsonMapper = ProtocolMapperFactory.create();
    userManager = userApplicationStore;
    timeSource = timeProvider;
    this.identifier = identifier;
  }

  @Override
  public final void fetchClientLogFileUrl(ServiceCallback<String> logFileNameCallback){
    // The id is formatted with %d directly after the user_id query key. For example, user id 42
    // gives the built base URL followed by 42.
    String baseUrl = urlBuilder.buildUrl("analytics", "clientlogfile","?user_id=");
    eventSender.get(String.format("%s%d", baseUrl, userManager.getUser().getId()),logFileNameCallback);
  }

  @Override
  public final void logClientEvent(ClientEvent clientEvent) {
    if (userApplicationProcessor == null) {
      throw new IllegalStateException("setUserApplicationProcessor(UserApplicationProcessor uap) must be called with non-null parameter before call logClientEvent()");
    }
    // With no current user, the whole enrichment and send is skipped and nothing is logged.
    if(userManager.getUser()!= null){
    clientEvent.setUserId(userManager.getUser().getId().toString());
    putAttribute(clientEvent,
        AttributeType.USER_CONTEXT.ORGANIZATION_ID.name(),
        Long.toString(userApplicationProcessor.getOrganizationId()));

    final String projectTimeStamp;
    // A timestamp is kept only if Long.parseLong accepts it. For example, "12345" is kept, while
    // null, "", "12.5" or a value beyond the long range is replaced by the current time in
    // milliseconds.
    if ((clientEvent.getTimestamp() == null) ||
        (clientEvent.getTimestamp().length() == 0) ||
            !isNumeric(clientEvent.getTimestamp())) {
      //no usable timestamp was given, use the current time
      projectTimeStamp = String.valueOf(timeSource.currentTimeMillis());
    } else {
      // use the client event timestamp
      projectTimeStamp = clientEvent.getTimestamp();
    }
    clientEvent.setTimestamp(projectTimeStamp);
    // Parsing cannot fail here because the branch above leaves only a valid long. The offset is
    // the zone's offset at that instant, so it reflects daylight saving at the event's time.
    clientEvent.setTimeZoneOffset(timeSource.getTimeZone().getOffset(
        Long.valueOf(projectTimeStamp)));

    if(location !=null){
      clientEvent.setLatitude(Double.toString(location.getLatitude()));
      clientEvent.setLongitude(Double.toString(location.getLongitude()));
    }
    putAttribute(clientEvent,
        AttributeType.USER_CONTEXT.IDENTIFIER.name(),
         identifier);

    String clientEventJson = toJson(clientEvent);

    if (clientEventJson != null) {
      eventSender.send(clientEventJson);
    }}
  }

  private static void putAttribute(ClientEvent clientEvent, String key,
      String value) {
    // The pair is added only when the event already has an attribute map. With a null map the
    // value is dropped, and no map is created.
    Map<String, String> map = clientEvent.getAttributes();
    if (map != null) {
      map.put(key, value);
      clientEvent.setAttributes(map);
    }
  }

  private static boolean isNumeric(String str) {
    boolean result = true;
    try {
      Long.parseLong(str);
    } catch (NumberFormatException e) {
      result = false;
    }
    return result;
  }

  /**
   * Any serialisation exception is caught and logged together with the event's toString. The
   * method then returns null, so logClientEvent skips sending.
   */
  private String toJson(ClientEvent clientEvent) {
    String json = null;
    try {
      json = jsonMapper.writeValueAsString(clientEvent);
    } catch (Exception e) {
      logger.d("Unable to convert event to JSON", e);
      logger.d(new StringBuilder("Missed event: ").append(clientEvent.toString()).toString());
    }
    return json;
  }

  @Override
  public final void setLocation(LocationEvent location) {
    this.location = location;
  }

  @Override public final void setUserApplicationProcessor(
      ApplicationInfo userApplicationProcessor) {
    if (null == userApplicationProcessor) {
      throw new IllegalArgumentException(
          "The userApplicationProcessor parameter cannot be null.");
    }

    this.userApplicationProcessor = userApplicationProcessor;
  }
}
