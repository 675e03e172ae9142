/*
 * Runs the ServiceCore singleton end to end under Robolectric. Server mode uses the shipped
 * properties and a local HTTP backend on the port those properties name. Client mode uses a
 * shadowed property so the core builds services that work on the device alone. Every test starts
 * after statics are reset and a backend with the core routes has started. The tests that build a
 * core call shutdown on it at the end. Asynchronous service calls report through Result objects,
 * whose await blocks until the callback has fired.
 */
package com.zalsavo.faar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.impl.CoreContextConnector;
import com.dorrizo.usercontext.protocol.ApplicationCredentials;
import com.dorrizo.usercontext.protocol.ContentDescriptorHistory;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.CoreJobsTest.Result;
import com.zalsavo.faar.service.content.ClientOnlyContentService;
import com.zalsavo.faar.service.user.ClientUserManager;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.CoreRoutes;

/**
 * ServiceCore in server mode (the shipped settings) against the backend stand-in on the port they
 * name: user and application registered, jobs scheduled, push token uploaded, then undone; and in
 * client-only mode, without the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCoreTest {
    /**
     * Local HTTP server that records request bodies by route key; received(key) gives the bodies
     * for that key in arrival order.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Clears static state left by earlier tests so that getInstance below builds a fresh core
        // with this test's configuration instead of returning an older one.
        com.dorrizo.usercontext.UserContextApiTest.resetStatics();
        // Uses the fixed Backend.PORT, not an ephemeral port, because the core reads its server
        // address from the shipped properties, which must point at this port.
        backend = new Backend().start(Backend.PORT);
        CoreRoutes.install(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, until a request under key has arrived; on
     * timeout it returns without error, so the assertion that follows reports the failure.
     */
    private void waitFor(String key) throws InterruptedException {
        for (int i = 0; i < 200 && backend.received(key).isEmpty(); i++) Thread.sleep(50);
    }

    @Test
    public void serverModeRegistersUserAndApplicationRunsTheJobsAndUndoesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceCore core = ServiceCore.getInstance(app);
        // A second getInstance for the same application must return the identical object.
        assertSame(core, ServiceCore.getInstance(app));
        UserContextProperties props = core.getUserContextProperties();
        assertTrue(props.isServerMode());

        Result<User> user = new Result<User>();
        core.getUserService().register(user);
        assertNotNull(user.await().value.getId());
        Result<ApplicationCredentials> registered = new Result<ApplicationCredentials>();
        // The key and opt-in flag come from the same properties the core uses, so the check on the
        // recorded body below compares like with like; "AB:CD" is a literal signature value.
        core.getApplicationInfo().register(new ApplicationCredentials(props.getApiKey(), "AB:CD", app.getPackageName(),
                props.isCustomOptIn()), registered);
        assertEquals(0, registered.await().code);
        // Parses the first body recorded under "applications" and checks that its apiKey field
        // matches the configured key.
        assertEquals(props.getApiKey(), new JSONObject(backend.received("applications").get(0)).getString("apiKey"));

        // The token upload follows the sender id off the test thread, so the test waits for the
        // push request rather than asserting at once.
        core.getPushSyncHandler().setSenderId("sender-1");
        waitFor("push");
        // Exactly one upload must have been recorded, and its pushToken must be non-empty.
        assertEquals(1, backend.received("push").size());
        assertTrue(new JSONObject(backend.received("push").get(0)).getString("pushToken").length() > 0);

        Result<Void> gone = new Result<Void>();
        core.getUserService().unregister(gone);
        assertEquals(0, gone.await().code);
        // After unregister the service holds no user and the application reports itself as not
        // registered.
        assertNull(core.getUserService().getUser());
        assertFalse(core.getApplicationInfo().isRegistered());
        core.shutdown();
    }

    /** The shipped settings with mode=client, as an app configured for the device alone gives them. */
    @Implements(UserContextProperties.class)
    public static class ClientModeSetting {
        /**
         * Replaces only getClientMode; the other UserContextProperties methods keep their real
         * code, and the test relies on isClientOnlyMode following from this value.
         */
        @Implementation
        public String getClientMode() {
            return "client";
        }
    }

    /**
     * Instrumenting the util package lets Robolectric apply the shadow to UserContextProperties,
     * which is not an Android class.
     */
    @Test
    @Config(instrumentedPackages = "com.zalsavo.faar.service.util", shadows = ClientModeSetting.class)
    public void clientOnlyModeBuildsWithoutTheBackend() throws Exception {
        // Stops the backend before the core is built, so this test exercises the core without a
        // running server.
        backend.stop();
        Application app = RuntimeEnvironment.getApplication();
        ServiceCore core = ServiceCore.getInstance(app);
        assertTrue(core.getUserContextProperties().isClientOnlyMode());
        // In client-only mode the core must hand out the device-only user manager and content
        // service.
        assertTrue(core.getUserService() instanceof ClientUserManager);
        assertTrue(core.getContentManager() instanceof ClientOnlyContentService);

        Result<User> user = new Result<User>();
        core.getUserService().register(user);
        // Registration completes locally and still yields a user with an email.
        assertNotNull(user.await().value.getEmail());
        // The recorded bodies stay readable after stop; an empty "users" list shows registration
        // sent nothing.
        assertTrue(backend.received("users").isEmpty());

        final List<Object> history = new ArrayList<Object>();
        // Both callback outcomes go into one list, so a single string comparison tells success
        // from failure.
        new CoreContextConnector(app).requestContentHistory(new Callback<List<ContentDescriptorHistory>>() {
            public void success(List<ContentDescriptorHistory> result) { history.add(result); }
            public void failure(int code, String message) { history.add(code); }
        });
        // Runs the pending main-looper tasks so that the connector's callback has been delivered
        // before the assertion.
        ShadowLooper.idleMainLooper();
        // "[[]]" is a single success holding an empty list; a failure would have added its error
        // code instead.
        assertEquals("[[]]", history.toString()); // the device's own content service has delivered nothing
        core.shutdown();
    }

    @Test
    @Config(instrumentedPackages = "com.zalsavo.faar.service.util", shadows = ClientModeSetting.class)
    public void clientOnlyModeStartsProfilingAlsoWhenALogoutHadTurnedItOff() {
        Application app = RuntimeEnvironment.getApplication();
        new FaarPreferences(app, true).disableProfileGeneration(); // as the profiling's reset at a logout leaves it
        ServiceCore core = ServiceCore.getInstance(app);
        // Profiling must be running even though the stored preference turned profile generation
        // off.
        assertTrue(core.getProfileManager().isRunning());
        core.shutdown();
    }
}
