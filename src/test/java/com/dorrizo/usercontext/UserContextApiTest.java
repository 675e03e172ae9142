/*
 * Runs the context client API end to end under Robolectric against a local Backend on
 * Backend.PORT, and checks the requests it received with backend.received and a key such as
 * "users" or "profile". Before and after each test, resetStatics nulls the SDK's static singletons
 * through reflection, so every test builds its core and connectors anew. Most tests first enable a
 * user through CoreContextConnector: they click the opt-in dialog's positive button, then pump the
 * main looper until the Result callback reports. The public static helpers resetStatics and
 * enableAsTheUser are also called by DebugPanelTest and PlaceConnectorTest.
 */
package com.dorrizo.usercontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.ContentRoutes;
import backend.ContextRoutes;
import backend.CoreRoutes;
import backend.PlacesRoutes;
import backend.RulesRoutes;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.ServiceCore;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.converters.AnalyticEventMapper;
import com.dorrizo.usercontext.impl.CoreContextConnector;
import com.dorrizo.usercontext.impl.GeofencePermission;
import com.dorrizo.usercontext.impl.InterestPermission;
import com.dorrizo.usercontext.plugin.GeofencePlugin;
import com.dorrizo.usercontext.plugin.feature.PersonalizationPlugin;
import com.dorrizo.usercontext.protocol.AnalyticEvent;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.service.GimbalService;
import com.dorrizo.usercontext.service.LocalServiceConnector;
import com.dorrizo.usercontext.service.UserContextServiceStartStopReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The context client API's jobs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserContextApiTest {
  /**
   * The action the boot receiver must start the service with, and the one used to bind it.
   */
  private static final String ACTION = "com.dorrizo.usercontext.USER_CONTEXT_SERVICE";
  private Backend backend;
  private Application app;

  /** Records one callback's outcome. */
  static final class Result<T> implements Callback<T> {
    /**
     * done is set by either outcome and is what await polls; errorCode keeps -1 unless failure
     * ran, so the tests assert -1 to mean success.
     */
    boolean done;
    T value;
    int errorCode = -1;

    @Override public void success(T result) { value = result; done = true; }
    @Override public void failure(int code, String message) { errorCode = code; done = true; }
  }

  @Before
  public void setUp() throws Exception {
    // Clearing first means no core or connector left by an earlier test, in this class or another,
    // is reused by this one.
    resetStatics();
    backend = new Backend();
    // Each route group answers one part of the API; a test reads back what arrived through
    // backend.received with a key such as "users", "push" or "deleted".
    CoreRoutes.install(backend);
    ContentRoutes.install(backend);
    PlacesRoutes.install(backend);
    RulesRoutes.install(backend);
    ContextRoutes.install(backend);
    // Every test class starts its backend on this same fixed port, so tearDown must stop it before
    // the next test can bind the port again.
    backend.start(Backend.PORT);
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() throws Exception {
    // Frees the port for the next test's backend; statics are cleared after it so nothing from
    // this test reaches the next.
    backend.stop();
    resetStatics();
  }

  /** The SDK keeps its core and connectors in statics; every test (here and elsewhere) starts from none. */
  public static void resetStatics() throws Exception {
    // Each named static field is set to null; a name that no longer exists makes reset throw
    // NoSuchFieldException, which fails setUp for every test that calls this.
    reset(ServiceCore.class, "instance");
    reset(AppUtils.class, "contextClient", "geofencePermission", "interestPermission", "pluginService", "contextProperties");
    reset(com.dorrizo.usercontext.impl.core.ContextCoreFactory.class, "core", "sharedStore", "subscriptionHelper");
    reset(com.dorrizo.usercontext.connector.ConnectorProvider.class, "connector", "apiClient");
    reset(ContextPlaceConnectorFactory.class, "connector");
    reset(com.dorrizo.usercontext.ContextInterestsConnectorFactory.class, "connector");
  }

  /** Enables the context service for the activity as its user would, accepting the opt-in, and waits until it is. */
  public static void enableAsTheUser(Activity activity) throws InterruptedException {
    // A one-element array, because the anonymous callback can only capture effectively final
    // locals.
    final boolean[] enabled = new boolean[1];
    // A failure throws AssertionError from inside the callback, on whichever thread delivers it.
    new CoreContextConnector(activity).enable(activity, new Callback<Void>() {
      public void success(Void result) { enabled[0] = true; }
      public void failure(int code, String message) { throw new AssertionError(message); }
    });
    // At most 500 rounds of a 10 ms sleep, so a little over 5 s. Each round runs the main looper's
    // posted work, then clicks the latest dialog's positive button if it is showing, which covers
    // an opt-in that appears only after some rounds.
    for (int i = 0; i < 500 && !enabled[0]; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
      AlertDialog optIn = ShadowAlertDialog.getLatestAlertDialog();
      if (optIn != null && optIn.isShowing()) optIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
    assertTrue("not enabled", enabled[0]);
  }

  @Test
  public void serviceStartsOnBootPublishesTheCoreAndBinds() {
    // A boot broadcast must make the receiver start a service whose intent carries ACTION.
    new UserContextServiceStartStopReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertEquals(ACTION, shadowOf(app).getNextStartedService().getAction());

    // create runs onCreate; by then AppUtils.contextClient must be the very ServiceCore instance.
    ServiceController<GimbalService> service = Robolectric.buildService(GimbalService.class).create();
    assertSame(ServiceCore.getInstance(app), AppUtils.contextClient);
    // onBind returns the core as a ContextRequest, whose application info must be the same object
    // as the client's.
    ContextRequest binder = (ContextRequest) service.get().onBind(new Intent(ACTION));
    assertSame(AppUtils.contextClient.getApplicationInfo(), binder.getApplicationInfo());

    // Registers this binder with Robolectric, so a bindService call with an equal intent connects
    // to it.
    Intent bind = new Intent(ACTION).setPackage(app.getPackageName());
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
        new ComponentName(app, GimbalService.class), (IBinder) binder);
    final List<ContextRequest> bound = new ArrayList<ContextRequest>();
    // bound::add receives the connected service; the looper idle below delivers the connection
    // callback.
    new LocalServiceConnector(app, bound::add, ACTION).startLocalService();
    shadowOf(Looper.getMainLooper()).idle();
    // Exactly one connection, and it is the binder that onBind returned.
    assertEquals(1, bound.size());
    assertSame(binder, bound.get(0));
    service.destroy();
  }

  @Test
  public void enableRegistersANewUserAndRefusesASecondEnableMeanwhile() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    CoreContextConnector connector = new CoreContextConnector(activity);
    Result<Void> first = new Result<Void>();
    Result<Void> second = new Result<Void>();
    // The first enable waits on its opt-in dialog, so the second one runs while it is in progress
    // and fails at once. That is why second is awaited before first is accepted.
    connector.enable(activity, first);
    connector.enable(activity, second);
    await(second);
    assertEquals(ContextConnectorError.ENABLE_REQUEST_CURRENTLY_IN_PROGRESS.getErrorCode(), second.errorCode);

    // Once the opt-in is accepted, the first enable must succeed after exactly one "users" request
    // and one "applications" request.
    accept(first);
    assertEquals(-1, first.errorCode);
    assertEquals(1, backend.received("users").size());
    assertEquals(1, backend.received("applications").size());
    assertEquals(ContextCoreStatus.ENABLED, connector.getStatus());
    assertTrue(connector.isPermissionEnabled());
  }

  @Test
  public void theFirstEnableStartsTheBackgroundJobsInThisProcess() throws Exception {
    new FaarPreferences(app, false).setPushToken("sender-1"); // the app's push sender, stored in an earlier run
    enableUser();
    // Polls for up to 200 × 25 ms, about 5 s.
    for (int i = 0; i < 200 && backend.received("push").isEmpty(); i++) Thread.sleep(25);
    assertEquals("the device job uploaded the push token", 1, backend.received("push").size());
    for (int i = 0; i < 200 && backend.received("profile").isEmpty(); i++) Thread.sleep(25);
    // The extra second lets any late duplicate request arrive, so the counts below catch a job
    // that ran twice.
    Thread.sleep(1000);
    assertEquals(1, backend.received("rules fetched").size());
    assertEquals(1, backend.received("profile").size());
    // Each change re-registers the job set; the runner keeps one job of each kind.
    ServiceCore.getInstance(app).getUserContextManager().onChanged(null);
    // Reads the runner's private entries map by reflection; its keys are the registered jobs. If a
    // class name repeats, for example [A, B, A], the set holds 2 names against 3 entries, and the
    // message lists them.
    Object runner = field(ServiceCore.getInstance(app).getUserContextManager(), "actionRunner");
    List<String> jobs = new ArrayList<String>();
    for (Object job : ((Map<?, ?>) field(runner, "entries")).keySet()) jobs.add(job.getClass().getSimpleName());
    assertEquals(jobs.toString(), new HashSet<String>(jobs).size(), jobs.size());
  }

  /**
   * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
   * throws NoSuchFieldException.
   */
  private static Object field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  @Test
  public void geofenceConsentTellsItsListenersAndThePlaceConnector() {
    enableUser();
    GeofencePermission consent = AppUtils.getGeofencePermission(app);
    // After enable, the place connector starts with permission granted.
    ContextPlaceConnector places = ContextPlaceConnectorFactory.get(app);
    assertTrue(places.isPermissionEnabled());
    final List<Boolean> heard = new ArrayList<Boolean>();
    ConnectorPermissionChangeListener listener = heard::add;
    consent.addListener(listener);

    // Switching off must notify the listener exactly once with false, and the place connector must
    // follow.
    consent.setEnabled(false);
    assertEquals(1, heard.size());
    assertFalse(heard.get(0));
    assertFalse(places.isPermissionEnabled());
    consent.setEnabled(true);
    assertTrue(places.isPermissionEnabled());
  }

  @Test
  public void theInterestsConsentTakenBeforeTheCoreSwitchesProfiling() {
    // The consent object is obtained before enableUser, which is the order the test name refers
    // to.
    InterestPermission interests = AppUtils.getInterestPermission(app); // its checker starts the core, whose plugin asks for it too
    enableUser();
    ProfileBuilder profiling = ServiceCore.getInstance(app).getProfileBuilder();
    interests.setEnabled(false);
    // The profile builder's filter follows the interests consent in both directions.
    assertFalse(profiling.isFilterEnabled());
    interests.setEnabled(true);
    assertTrue(profiling.isFilterEnabled());
  }

  @Test
  public void personalizationAllowedAgainRebuildsTheProfileAfterAGarbageCollection() throws Exception {
    // The interests connector is created before the enable, as in the test name.
    ContextInterestsConnectorFactory.get(app);
    enableUser();
    for (int i = 0; i < 200 && backend.received("profile").isEmpty(); i++) Thread.sleep(25);
    Thread.sleep(1000); // the enable's profiles (the consent's, the jobs' rules) have gone out
    // The baseline count of profile uploads, taken after the enable's own uploads have settled.
    int before = backend.received("profile").size();
    PersonalizationPlugin toggle = new PersonalizationPlugin(app);
    toggle.setEnabled(false);
    // A collection is requested between switching off and on, so the rebuild must still happen
    // after it; System.gc is only a request, so a collection is not guaranteed to run.
    System.gc();
    toggle.setEnabled(true);
    // Waits up to about 5 s for a new upload, then 500 ms more, so exactly one more upload is
    // needed and a second one would fail the check.
    for (int i = 0; i < 200 && backend.received("profile").size() == before; i++) Thread.sleep(25);
    Thread.sleep(500);
    assertEquals(before + 1, backend.received("profile").size());
  }

  @Test
  public void geofencePluginSwitchesGeofencingWithTheConsent() {
    enableUser();
    GeofenceControl geofencing = ServiceCore.getInstance(app).getGeofenceControl();
    GeofencePlugin plugin = new GeofencePlugin(app);
    // After init, geofencing follows the geofence consent, which is on after enableUser.
    plugin.init();
    assertTrue(geofencing.isGeofencingEnabled());
    AppUtils.getGeofencePermission(app).setEnabled(false);
    assertFalse(geofencing.isGeofencingEnabled());
    // appRevoked sets the consent back to enabled without turning geofencing on again.
    plugin.appRevoked();
    assertTrue(AppUtils.getGeofencePermission(app).isEnabled());
    assertFalse(geofencing.isGeofencingEnabled());
  }

  @Test
  public void deleteAllUserDataDeletesTheUserOnTheBackend() {
    CoreContextConnector connector = enableUser();
    // The user id is read before the deletion so it can be compared with what the backend got.
    String userId = ServiceCore.getInstance(app).getUserService().getUser().getId().toString();
    Result<Void> deleted = new Result<Void>();
    connector.deleteAllUserData(deleted);
    await(deleted);
    assertEquals(-1, deleted.errorCode);
    // The first "deleted" request's body must be that user id.
    assertEquals(userId, backend.received("deleted").get(0));
  }

  @Test
  public void aLoggedClientEventIsStampedAndUploadedAsJson() throws Exception {
    enableUser();
    ContextRequest core = ServiceCore.getInstance(app);
    ClientEvent event = new ClientEvent();
    event.setType("APP_EVENT");
    // Copies the AnalyticEvent's attributes, here screen=map, onto the ClientEvent that gets
    // logged.
    AnalyticEventMapper.copyAttributes(new AnalyticEvent().addAttribute("screen", "map"), event);
    core.getUserContextBackend().logClientEvent(event);
    core.getEventLogWriter().upload(); // unless the event job's first run, which it waits for, sent it already

    String log = backend.received("eventlog").get(0);
    // Whitespace around the raw body is trimmed before parsing; the raw body is kept for the file
    // comparison below.
    JSONObject logged = new JSONObject(log.trim());
    assertEquals(core.getUserService().getUser().getId().toString(), logged.getString("userId"));
    JSONObject attributes = logged.getJSONObject("attributes");
    assertEquals("map", attributes.getString("screen"));
    // The uploader stamps the app's organization id as the ORGANIZATION_ID attribute, in string
    // form.
    assertEquals(String.valueOf(core.getApplicationInfo().getOrganizationId()), attributes.getString("ORGANIZATION_ID"));

    // The user's client log file holds what the uploads held.
    LinkedBlockingQueue<String> url = new LinkedBlockingQueue<String>();
    core.getUserContextBackend().fetchClientLogFileUrl(new ServiceCallback<String>() {
      public void success(String value) { url.add(value); }
      public void failure(int code, String message) { url.add("failed " + code); }
    });
    try (InputStream in = new URL(url.poll(10, TimeUnit.SECONDS)).openStream()) {
      // The whole file must equal the first upload's raw body byte for byte, untrimmed;
      // readAllBytes needs Java 9 or later.
      assertEquals(log, new String(in.readAllBytes(), "UTF-8"));
    }
  }

  /**
   * Enables a user on a fresh activity, accepting the opt-in, asserts no failure, and returns the
   * connector for further calls.
   */
  private CoreContextConnector enableUser() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    CoreContextConnector connector = new CoreContextConnector(activity);
    Result<Void> enabled = new Result<Void>();
    connector.enable(activity, enabled);
    accept(enabled);
    assertEquals(-1, enabled.errorCode);
    return connector;
  }

  /** Accepts the opt-in dialog and waits for the enable to finish. */
  private static void accept(Result<Void> result) {
    // The latest alert dialog is taken to be the opt-in; the assertion fails if no alert dialog
    // has been shown yet.
    AlertDialog optIn = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(optIn);
    optIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    await(result);
  }

  /**
   * At most 400 rounds. Each round runs the looper's posted work and sleeps 25 ms only if the
   * callback has not yet fired, so the wait is about 10 s at most.
   */
  private static void await(Result<?> result) {
    for (int i = 0; i < 400 && !result.done; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (!result.done) {
        // The method declares no checked exceptions, so an interrupt is turned into an
        // AssertionError.
        try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
      }
    }
    assertTrue("callback not called", result.done);
  }

  private static void reset(Class<?> type, String... names) throws Exception {
    for (String name : names) {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      // A null owner, because the fields are static.
      field.set(null, null);
    }
  }
}
