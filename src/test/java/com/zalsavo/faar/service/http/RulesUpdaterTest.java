/*
 * Checks RulesUpdater against a local backend that serves one rules file at a time. A valid first
 * file is installed and its version stored. A repeated request changes nothing. A file with an
 * invalid rule is refused, leaving the earlier version and rules in place and no temporary
 * download behind.
 */
package com.zalsavo.faar.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.user.OneUser;
import com.zalsavo.gojira.rules.RulesFileLoader;
import com.zalsavo.gojira.rules.RulesPreferences;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.RulesRoutes;

@RunWith(RobolectricTestRunner.class)
public class RulesUpdaterTest {
    /**
     * Single-rule template whose %s fills in the matcher's URL scheme, so each published file can
     * be told apart by the loaded matcher's url.
     */
    private static final String RULE = "{\"matcher\":{\"category\":\"MATCH_INSTALLED_APP\",\"url\":\"%s://\"},"
            + "\"actions\":[{\"attributeKey\":\"interests\",\"modifications\":[{\"categoryKey\":\"music\",\"probability\":0.5}]}]}\n";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start(0);
        RulesRoutes.install(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void installsValidRulesKeepsVersionAndRefusesInvalidOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EndpointUrls urls = new EndpointUrls(backend.url());
        // Gives the endpoint URLs a user service that always answers with the user whose id is 7.
        urls.setUserService(new OneUser(7));
        RulesPreferences preferences = new RulesPreferences(context);
        RulesFileLoader loader = new RulesFileLoader(context, preferences);
        RulesUpdater updater = new RulesUpdater(context, loader, new RulesHttpFetcher(new DefaultHttpClient()), urls, preferences);

        RulesRoutes.publish(backend, String.format(RULE, "first"));
        updater.updateRules();
        String version = preferences.getRulesVersion();
        assertNotNull(version);
        assertEquals("first://", url(loader));

        updater.updateRules(); // unchanged: the server answers 304
        assertEquals(version, preferences.getRulesVersion());
        assertEquals("first://", url(loader));

        // Replacing 0.5 with 0 gives a rule the updater refuses; the stored version and loaded
        // rules must stay those of "first".
        RulesRoutes.publish(backend, String.format(RULE, "second").replace("0.5", "0"));
        updater.updateRules();
        assertEquals(version, preferences.getRulesVersion());
        assertEquals("first://", url(loader));
        // Passes a message string only when the temp file "tempdownloadrules" still exists, so a
        // failure names the cause.
        assertNull(context.getFileStreamPath("tempdownloadrules").exists() ? "temp left" : null);
    }

    private static String url(RulesFileLoader loader) {
        // Reads the url of the first loaded rule's matcher; the cast holds because the template's
        // category is MATCH_INSTALLED_APP.
        return ((com.fenrirel.profileengine.matchers.InstalledAppMatcher) loader.loadRules().get(0).getMatcher()).getUrl();
    }
}
