/*
 * Tests the sighting upload job and the buffer behind it. setUp and facade() read
 * ProximityServiceManager's private fields scheduledJobs and sightingFacade by reflection, so
 * renaming either field breaks these tests. Two tests feed an advertisement through the support
 * rule and trigger the job: one reads the JSON body the fake backend received, the other stops
 * support first and expects a pushed-back next run and a kept sighting. The last test builds its
 * own SightingFacadeImpl over a proxy server, which lets it decide when an upload's reply arrives.
 */
package com.drasano.gimbalproximity.core.sighting;

import static org.junit.Assert.assertEquals;

import com.ralrelix.service.ProximityServiceManager;
import com.drasano.gimbalproximity.ProximityTestSupport;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.service.api.ConfigurationApi;
import com.drasano.gimbalproximity.core.service.protocol.EmptyResponse;
import com.drasano.gimbalproximity.core.visit.ScheduledJobs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SightingsUploadJobTest {
    @Rule
    public final ProximityTestSupport support = new ProximityTestSupport();
    private SightingsUploadJob job;

    @Before
    public void setUp() throws Exception {
        support.startRegistered();
        // Looked up by name with setAccessible, since the field is not exposed.
        Field jobs = ProximityServiceManager.class.getDeclaredField("scheduledJobs");
        jobs.setAccessible(true);
        job = ((ScheduledJobs) jobs.get(ProximityServiceManager.getInstance(support.app))).getSightingCollector();
    }

    private SightingFacadeImpl facade() throws Exception {
        Field f = ProximityServiceManager.class.getDeclaredField("sightingFacade");
        f.setAccessible(true);
        return (SightingFacadeImpl) f.get(ProximityServiceManager.getInstance(support.app));
    }

    @Test
    public void bufferedSightingsArePostedToTheBackend() throws Exception {
        support.receive(ProximityTestSupport.KIRKE_PAYLOAD, -70);
        // Leaves time for the received advertisement to reach the sighting buffer before the job
        // runs.
        Thread.sleep(500);
        job.triggerNow();

        ProximityTestSupport.await(10000, () -> !support.backend.received("sightings").isEmpty());
        // The posted body is a JSON object with a "sightings" array; only its first element is
        // checked.
        JSONObject sighting = new JSONObject(support.backend.received("sightings").get(0)).getJSONArray("sightings").getJSONObject(0);
        assertEquals(ProximityTestSupport.KIRKE_PAYLOAD, sighting.getString("payload"));
        assertEquals("FEFD", sighting.getString("serviceId"));
    }

    @Test
    public void aFailedUploadBacksOffAndKeepsTheSightings() throws Exception {
        support.receive(ProximityTestSupport.KIRKE_PAYLOAD, -70);
        Thread.sleep(500);
        // The upload that follows runs with support stopped, which the test relies on to make it
        // fail.
        support.stop();
        long before = System.currentTimeMillis();
        job.triggerNow();

        // The next run must be more than 2 * 60 * 1000 = 120000 ms past a time taken before the
        // trigger, so the backoff adds over two minutes.
        ProximityTestSupport.await(10000, () -> job.getNextRunTime() > before + 2 * 60 * 1000);
        // The failed upload must not drop the one buffered sighting.
        assertEquals(1, facade().getSightingCount());
    }

    /**
     * Only service id and payload are set, which is all the facade test below needs.
     */
    private static Sighting sighting(String payload) {
        Sighting sighting = new Sighting();
        sighting.setServiceId("FEFD");
        sighting.setPayload(payload);
        return sighting;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSightingBufferedDuringAnUploadStaysForTheNextOne() throws Exception {
        final List<ResponseCallback<EmptyResponse>> posts = new ArrayList<>();
        // Every ConfigurationApi method goes to this one handler, which keeps args[1] as the reply
        // callback and returns null. Any method called must therefore take its callback second,
        // and no reply comes until the test calls it.
        ConfigurationApi server = (ConfigurationApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ConfigurationApi.class}, (proxy, method, args) -> {
                    posts.add((ResponseCallback<EmptyResponse>) args[1]);
                    return null;
                });
        // The fourth constructor argument is passed as null.
        SightingFacadeImpl sightings = new SightingFacadeImpl(server, new ProximityStore(support.app), support.app, null);
        sightings.addSighting(sighting(ProximityTestSupport.KIRKE_PAYLOAD));
        // The callback ignores both outcomes; the test checks only the buffer count.
        sightings.uploadSightings(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        // Added while the first upload is still waiting for its reply.
        sightings.addSighting(sighting("01" + "4B414C554E44424F52474B4952434832" + "FE03"));
        // Completing the first post must clear only what that post carried, so the sighting added
        // in between remains and the count is 1.
        posts.get(0).onSuccess(new EmptyResponse());

        assertEquals(1, sightings.getSightingCount());
    }
}
