/*
 * Wires the real user, application, push and REST classes to a local Backend and checks both the
 * callbacks they report and the requests the backend recorded under each key. setUp builds one
 * object graph per test, and tearDown stops the backend. Asynchronous outcomes come back through
 * Result, which blocks for up to 10 s. Side effects with no callback, such as the time zone upload
 * or a job run, are awaited by polling in 50 ms steps.
 */
package com.zalsavo.faar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrizo.usercontext.core.GatewayFactory;
import com.dorrizo.usercontext.protocol.ApplicationCredentials;
import com.dorrizo.usercontext.storage.settings.SettingsStore;
import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.core.jobs.GetUserApplicationsJob;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.protocol.UserPushDetail;
import com.zalsavo.faar.service.gcm.GcmRegistrar;
import com.zalsavo.faar.service.gcm.GcmSenderIdStore;
import com.zalsavo.faar.service.gcm.PushPreferences;
import com.zalsavo.faar.service.gcm.PushReceiver;
import com.zalsavo.faar.service.rest.privateapi.HttpClientFactory;
import com.zalsavo.faar.service.rest.privateapi.HttpRestApiClient;
import com.zalsavo.faar.service.rest.privateapi.ObjectRestClient;
import com.zalsavo.faar.service.rest.privateapi.PushDetailRestClient;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.faar.service.rest.privateapi.UserAgentBuilder;
import com.zalsavo.faar.service.user.UserApplicationStore;
import com.zalsavo.faar.service.user.UserServiceImpl;
import com.zalsavo.faar.service.user.TimeZoneUpdateThrottle;
import com.zalsavo.faar.service.user.application.ApplicationRegistry;
import com.zalsavo.faar.service.user.application.ApplicationStatus;
import com.zalsavo.faar.service.user.application.InvalidApplications;
import com.zalsavo.faar.service.user.store.Credentials;
import com.zalsavo.faar.service.user.store.UserAccountStore;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.CoreRoutes;

/**
 * Users, applications, push registration and the REST layer under them, against the backend
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private Backend backend;
    private Context context;
    private UserAccountStore accounts;
    private EndpointUrls endpoints;
    private RestApi api;
    private UserServiceImpl users;
    private GatewayFactory storage;

    /** Waits for one callback and keeps its outcome. */
    static final class Result<T> implements ServiceCallback<T> {
        /**
         * Counted down once by either callback; await on it also makes the value and code written
         * by the callback visible to the test thread.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T value;
        /**
         * Left at 0 by success, while value stays null after a failure.
         */
        int code;

        public void success(T result) { value = result; done.countDown(); }

        public void failure(int errorCode, String message) { code = errorCode; done.countDown(); }

        Result<T> await() throws InterruptedException {
            // Fails the test if neither callback arrives within 10 s.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start(0);
        CoreRoutes.install(backend);
        context = RuntimeEnvironment.getApplication();
        accounts = new UserAccountStore(context);
        Credentials credentials = new Credentials(accounts, "device-1", "example.test");
        endpoints = new EndpointUrls(backend.url());
        HttpClientFactory clients = new HttpClientFactory(backend.url(), credentials);
        UserAgentBuilder agent = new UserAgentBuilder(context);
        api = new HttpRestApiClient(clients.createClient(), agent).getRestApi();
        storage = new GatewayFactory(context, new AppUtils());
        users = new UserServiceImpl(api, accounts, endpoints, credentials, storage, new AppUtils(),
                new TimeZoneUpdateThrottle(storage, new AppUtils()));
        // The user service is built after the clients, endpoints and agent it depends on, so each
        // is linked back to it here, before any test call.
        users.addUserListener(clients);
        endpoints.setUserService(users);
        agent.setUserProcessor(users);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Blocks until the registration callback and returns its user, or null if registration failed.
     */
    private User register() throws InterruptedException {
        Result<User> r = new Result<User>();
        users.register(r);
        return r.await().value;
    }

    private static void waitFor(Backend b, String key) throws InterruptedException {
        // Polls up to 100 × 50 ms, about 5 s, and returns silently on timeout, leaving the
        // caller's get(0) to fail.
        for (int i = 0; i < 100 && b.received(key).isEmpty(); i++) Thread.sleep(50);
    }

    @Test
    public void userIsRegisteredSendsItsTimeZoneAndUnregisters() throws Exception {
        User user = register();
        assertNotNull(user.getId());
        assertEquals(user.getId(), accounts.getUser().getId());
        assertNotNull(accounts.getUser().getPassword());
        assertTrue(users.isLoggedIn());
        // The first registration posts a user with role ANONYMOUS.
        assertEquals("ANONYMOUS", new JSONObject(backend.received("users").get(0)).getString("role"));
        // A second register returns the stored user and sends no second users request.
        assertEquals(user.getId(), register().getId());
        assertEquals(1, backend.received("users").size());

        // The time zone upload has no callback, so the test polls the backend for it.
        users.updateTimeZone();
        waitFor(backend, "timezone");
        assertEquals(TimeZone.getDefault().getID(), backend.received("timezone").get(0));

        Result<Void> gone = new Result<Void>();
        users.unregister(gone);
        gone.await();
        assertEquals(0, gone.code);
        assertNull(accounts.getUser());
        assertEquals(String.valueOf(user.getId()), backend.received("deleted").get(0));
    }

    @Test
    public void unregisterOfAUserTheBackendNoLongerKnowsStillClearsTheAccount() throws Exception {
        User user = register();
        User stale = accounts.getUser();
        // Moving the stored id 500 past the real one leaves the backend with no such user, yet
        // unregister still reports code 0 and clears the account.
        stale.setId(user.getId() + 500);
        accounts.save(stale);
        Result<Void> gone = new Result<Void>();
        users.unregister(gone);
        gone.await();
        assertEquals(0, gone.code);
        assertNull(accounts.getUser());
    }

    @Test
    public void applicationIsRegisteredFetchedAndResetOnLogout() throws Exception {
        final Map<String, Boolean> settings = new HashMap<String, Boolean>();
        // A single-element array lets the lambda count change notifications.
        final int[] changes = {0};
        UserApplicationStore store = new UserApplicationStore(context);
        ApplicationRegistry apps = new ApplicationRegistry(users, store, new InvalidApplications(context), api, endpoints,
                () -> changes[0]++, new MapSettings(settings), storage, new ObjectRestClient<UserApplication[]>(api));
        users.addLoginListener(apps);
        String key = new UserContextProperties(context).getApiKey();
        ApplicationCredentials credentials = new ApplicationCredentials(key, "AB:CD", context.getPackageName(), false);

        Result<ApplicationCredentials> early = new Result<ApplicationCredentials>();
        apps.register(credentials, early);
        // Before any user exists, registration fails with a non-zero code and the status records
        // the missing user.
        assertTrue(early.await().code != 0);
        assertEquals(ApplicationStatus.USER_DOES_NOT_EXIST, apps.getStatus());

        register();
        Result<ApplicationCredentials> unknown = new Result<ApplicationCredentials>();
        apps.register(new ApplicationCredentials("key-1", "AB:CD", context.getPackageName(), false), unknown);
        // An API key the backend does not accept answers 403 and moves the status to
        // USER_NOT_REGISTERED.
        assertEquals(403, unknown.await().code);
        assertEquals(ApplicationStatus.USER_NOT_REGISTERED, apps.getStatus());

        Result<ApplicationCredentials> r = new Result<ApplicationCredentials>();
        apps.register(credentials, r);
        r.await();
        // The change notification can lag the success callback, so the test polls up to about 5 s
        // for it.
        for (int i = 0; i < 100 && changes[0] == 0; i++) Thread.sleep(50);
        assertEquals(0, r.code);
        // Index 1 is the accepted request; index 0 holds the earlier key-1 attempt.
        JSONObject sent = new JSONObject(backend.received("applications").get(1));
        assertEquals(key, sent.getString("apiKey"));
        assertEquals(context.getPackageName(), sent.getString("identifier"));
        assertTrue(apps.isRegistered());
        assertEquals(ApplicationStatus.ENABLED, apps.getStatus());
        assertEquals(7L, apps.getOrganizationId());
        // A successful registration yields organization id 7 and turns SUBSCRIPTION on.
        assertEquals(Boolean.TRUE, settings.get("SUBSCRIPTION"));

        Result<List<UserApplication>> fetched = new Result<List<UserApplication>>();
        apps.fetchApplications(fetched);
        assertEquals(1, fetched.await().value.size());
        assertTrue(fetched.value.get(0).isValid());

        Result<Void> gone = new Result<Void>();
        // Unregistering reaches the registry through the login listener added above, which drops
        // the registration and turns SUBSCRIPTION off.
        users.unregister(gone);
        gone.await();
        assertFalse(apps.isRegistered());
        assertEquals(Boolean.FALSE, settings.get("SUBSCRIPTION"));
    }

    @Test
    public void applicationIdsBeforeAnyRegistrationAreAStateError() {
        // Neither id exists until a registration succeeds, so both getters throw instead of
        // returning a default.
        ApplicationRegistry apps = new ApplicationRegistry(users, new UserApplicationStore(context), new InvalidApplications(context), api,
                endpoints, () -> { }, new MapSettings(new HashMap<String, Boolean>()), storage, new ObjectRestClient<UserApplication[]>(api));
        assertThrows(IllegalStateException.class, apps::getApplicationId);
        assertThrows(IllegalStateException.class, apps::getOrganizationId);
    }

    @Test
    public void pushTokenIsUploadedOnceTheSenderIdIsSet() throws Exception {
        register();
        FaarPreferences prefs = new FaarPreferences(context, false);
        PushReceiver push = new PushReceiver(new GcmRegistrar(context), new PushPreferences(context), prefs,
                new PushDetailRestClient<UserPushDetail>(api), endpoints, new DeviceInfoManager(context, prefs));
        Result<UserPushDetail> none = new Result<UserPushDetail>();
        // Without a sender id, registration fails with code 10001 before any push request is
        // recorded.
        push.register(none);
        assertEquals(10001, none.await().code);

        final Object[] changed = {null};
        // Setting the sender id passes the new value to the given callback, which the test
        // captures.
        new GcmSenderIdStore(prefs, c -> changed[0] = c).setSenderId("sender-9");
        assertEquals("sender-9", changed[0]);
        Result<UserPushDetail> r = new Result<UserPushDetail>();
        push.register(r);
        assertNotNull(r.await().value);
        // The uploaded body carries the same token the callback returned and the platform android.
        JSONObject sent = new JSONObject(backend.received("push").get(0));
        assertEquals(r.value.getPushToken(), sent.getString("pushToken"));
        assertEquals("android", sent.getString("platform"));
    }

    @Test
    public void getUserApplicationsJobClearsTheStoreWhenTheFirstApplicationIsNoLongerValid() throws Exception {
        UserApplicationStore store = new UserApplicationStore(context);
        ApplicationRegistry apps = new ApplicationRegistry(users, store, new InvalidApplications(context), api, endpoints,
                () -> { }, new MapSettings(new HashMap<String, Boolean>()), storage, new ObjectRestClient<UserApplication[]>(api));
        register();
        UserApplication kept = new UserApplication();
        kept.setApplicationId(5L);
        // The store is seeded with one application before the job first runs.
        store.add(kept);
        GetUserApplicationsJob job = new GetUserApplicationsJob(
                new ProximityStore(context.getSharedPreferences("jobs", Context.MODE_PRIVATE)), new AppUtils(), apps, store);
        job.execute();
        // No change is expected from the first run, so the test waits a fixed second instead of
        // polling.
        Thread.sleep(1000);
        assertEquals(1, store.getApplications().size());

        backend.stop();
        // The new backend reuses the old port because the clients and endpoints built in setUp
        // keep the original URL; its own route is added before the core routes are installed.
        backend = new Backend().start(backend.port());
        // The answer lists one application that has only an organization id, and the job responds
        // by emptying the store.
        backend.route("GET", ".*/users/[^/]+/application", r -> new Backend.Response(200, "[{\"organizationId\":77}]"));
        CoreRoutes.install(backend);
        job.execute();
        for (int i = 0; i < 100 && !store.getApplications().isEmpty(); i++) Thread.sleep(50);
        assertTrue(store.getApplications().isEmpty());
    }

    /**
     * Keeps settings in the caller's map so assertions can read what ApplicationRegistry writes;
     * listeners are dropped, so none is ever notified of a change.
     */
    static final class MapSettings implements SettingsStore {
        private final Map<String, Boolean> map;

        MapSettings(Map<String, Boolean> map) { this.map = map; }

        public void put(String key, Boolean value) { map.put(key, value); }

        public Boolean get(String key) { return map.get(key); }

        public void addListener(SettingsListener listener) { }
    }
}
