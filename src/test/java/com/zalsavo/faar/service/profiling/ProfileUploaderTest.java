/*
 * Checks end to end that the profile uploaded to a local test backend is built from rules that the
 * app first fetches from that same backend. The test publishes two app rules and installs one
 * package that only the first rule matches. It then wires the rules loader, profile engine, rules
 * updater and uploader against the backend's URL, runs the rules sync and then the profile job,
 * and polls until a profile arrives. Finally it maps the received object back to a Profile and
 * checks which interest categories were raised.
 */
package com.zalsavo.faar.service.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fenrirel.profile.Profile;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.http.RulesHttpFetcher;
import com.zalsavo.faar.service.http.RulesUpdater;
import com.zalsavo.faar.service.rest.privateapi.HttpRestApiClient;
import com.zalsavo.faar.service.rest.privateapi.UserAgentBuilder;
import com.zalsavo.faar.service.rules.RulesDownloadController;
import com.zalsavo.faar.service.user.OneUser;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.gojira.denali.DenaliServiceConnector;
import com.zalsavo.gojira.profile.ProfileManager;
import com.zalsavo.gojira.profile.ProfileUpdateListener;
import com.zalsavo.gojira.rules.RulesFileLoader;
import com.zalsavo.gojira.rules.RulesPreferences;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


import backend.Backend;
import backend.RulesRoutes;

@RunWith(RobolectricTestRunner.class)
public class ProfileUploaderTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend, stopped in tearDown, so uploads received in one test
        // never carry over to another.
        backend = new Backend().start(0);
        RulesRoutes.install(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void matchingRuleRaisesItsCategoryInTheUploadedProfile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.music.player";
        // Only this package is installed, so only the first rule's pattern com\.music\..* can
        // match it; in the Java literal each regex backslash is doubled twice, once for Java and
        // once for JSON.
        Shadows.shadowOf(context.getPackageManager()).installPackage(app);
        RulesRoutes.publish(backend, "{\"matcher\":{\"category\":\"MATCH_APP\",\"valueName\":\"installs\",\"regEx\":\"com\\\\.music\\\\..*\",\"threshold\":1},"
                + "\"actions\":[{\"attributeKey\":\"interests\",\"modifications\":[{\"categoryKey\":\"music\",\"probability\":0.5}]}]}\n"
                + "{\"matcher\":{\"category\":\"MATCH_APP\",\"valueName\":\"installs\",\"regEx\":\"com\\\\.sport\\\\..*\",\"threshold\":1},"
                + "\"actions\":[{\"attributeKey\":\"interests\",\"modifications\":[{\"categoryKey\":\"sports\",\"probability\":0.5}]}]}\n");

        EndpointUrls urls = new EndpointUrls(backend.url());
        UserService user = new OneUser(7);
        urls.setUserService(user);
        RulesPreferences rulesPreferences = new RulesPreferences(context);
        RulesFileLoader loader = new RulesFileLoader(context, rulesPreferences);
        DenaliServiceConnector denali = new DenaliServiceConnector(context);
        ProfileManager engine = new ProfileManager(context, loader, denali);
        ProfileMapper mapper = new ProfileMapper();
        RulesUpdater rules = new RulesUpdater(context, loader, new RulesHttpFetcher(new DefaultHttpClient()), urls, rulesPreferences);
        ProfileUploader uploader = new ProfileUploader(new HttpRestApiClient(new DefaultHttpClient(), new UserAgentBuilder(context)).getRestApi(),
                urls, mapper, engine, rules, denali, null);
        // Engine and uploader are linked both ways: the engine gets the uploader here, and the
        // uploader gets a listener built from the loader and itself.
        engine.setUploader(uploader);
        uploader.addListener(new ProfileUpdateListener(loader, uploader));
        new RulesDownloadController(new FaarPreferences(context, false), uploader, user).setEnabled(true);
        rules.updateRules(); // the backend sync job, which runs before the profile job
        uploader.refresh(); // the profile job

        long end = System.currentTimeMillis() + 20000;
        // Polls every 50 ms for at most 20 seconds; if the list is still empty after that, the
        // size check below fails.
        while (backend.received("profile").isEmpty() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        // The extra half second lets any second upload arrive, so the count of exactly one also
        // rules out a duplicate upload.
        Thread.sleep(500);
        // One profile, built from the fetched rules; the backend keeps only profile objects.
        assertEquals(1, backend.received("profile").size());
        Profile profile = mapper.toProfile(backend.received("profile").get(0));
        // The matched rule's probability is 0.5, so anything above 0.4 shows it was applied; the
        // sports pattern matches no installed package, which leaves that category at zero.
        assertTrue(profile.getAttribute("interests").getCategory("music").getProbability() > 0.4);
        assertEquals(0, profile.getAttribute("interests").getCategory("sports").getProbability(), 0);
    }
}
