/*
 * Drives registration end to end under Robolectric and then deletes the session. The OAuth web
 * activity's first page is fetched with redirects off, and its redirect target is handed to the
 * web view client as the navigation the page would have made. The test then waits for the store to
 * hold an identifier and an access token. A RegistrationManager is built over the API client, the
 * service manager's engine and the same store. Its deleteSession must report success exactly once
 * and leave the store with a different UUID.
 */
package com.drasano.gimbalproximity.core.proximity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import com.ralrelix.android.battery.ResultListener;
import com.ralrelix.service.ProximityServiceManager;
import com.drasano.gimbalproximity.ProximityTestSupport;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.oauth.OAuthClient;
import com.drasano.gimbalproximity.core.oauth.ProximityOAuthWebActivity;
import com.drasano.gimbalproximity.core.service.api.ProximityApiClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RegistrationManagerTest {
    @Rule
    public final ProximityTestSupport support = new ProximityTestSupport();
    private ProximityStore store;

    @Before
    public void setUp() throws Exception {
        // Runs before the store is created, so the store is built over the application that the
        // support rule has already set up.
        support.startRegistered();
        store = new ProximityStore(support.app);
    }

    @Test
    public void oauthCodeBecomesTokensAndRegistersTheUserThenDeleteSessionRenewsTheUuid() throws Exception {
        ProximityOAuthWebActivity activity = Robolectric.buildActivity(ProximityOAuthWebActivity.class).create().resume().get();
        // The activity's content root must have the OAuthClient as its first child, or this cast
        // fails.
        OAuthClient web = (OAuthClient) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        HttpURLConnection page = (HttpURLConnection) new URL(Shadows.shadowOf(web).getLastLoadedUrl()).openConnection();
        // With redirects off, the 302 and its Location header stay visible. The Location is then
        // fed to shouldOverrideUrlLoading, in place of the web view following it.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));

        // Token exchange and registration finish asynchronously, so the test polls until an
        // identifier is stored before checking the token.
        ProximityTestSupport.await(10000, () -> store.getIdentifier() != null);
        assertNotNull(store.getAccessToken());

        // Taken before deleteSession so the final assertion can show the UUID was renewed.
        String uuid = store.getUuid();
        // The listener may run on another thread while the test thread polls, so the list is
        // copy-on-write.
        List<String> results = new CopyOnWriteArrayList<>();
        new RegistrationManager(ProximityApiClient.getInstance(), ProximityServiceManager.getInstance(support.app).getEngine(), store)
                .deleteSession(new ResultListener() {
                    @Override
                    public void onSuccess() {
                        results.add("ok");
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        results.add("failed " + code);
                    }
                });
        ProximityTestSupport.await(10000, () -> !results.isEmpty());
        // "[ok]" needs exactly one callback, and it must be onSuccess; a failure would add "failed
        // <code>" instead.
        assertEquals("[ok]", results.toString());
        assertNotEquals(uuid, store.getUuid());
    }
}
