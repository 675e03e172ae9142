/*
 * Checks that, after the SDK registers, the sightings upload interval reads its default of 300. It
 * then sends the next scheduled alarm and waits for the value to become 60.
 */
package com.drasano.gimbalproximity.core.config;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.content.Context;

import com.drasano.gimbalproximity.ProximityTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ProximityConfigurationManagerTest {
    private static final String INTERVAL = "proximity-sightings-upload-interval";
    @Rule
    public final ProximityTestSupport support = new ProximityTestSupport();

    @Before
    public void setUp() throws Exception {
        support.startRegistered();
    }

    @Test
    public void dailyAlarmFetchesTheServersNewConfigurationWhichThenWinsOverTheDefault() throws Exception {
        ProximityConfigurationManager configuration = ProximityConfigurationManager.getInstance();
        assertEquals(Integer.valueOf(300), configuration.getValue(INTERVAL, Integer.class));

        AlarmManager alarms = (AlarmManager) support.app.getSystemService(Context.ALARM_SERVICE);
        // Sends the earliest alarm held by the shadow AlarmManager; the test relies on this being
        // the configuration fetch the SDK scheduled on start.
        Shadows.shadowOf(alarms).getNextScheduledAlarm().operation.send();

        // The new value arrives asynchronously, so the test polls for up to 10 s instead of
        // asserting at once.
        ProximityTestSupport.await(10000, () -> Integer.valueOf(60).equals(configuration.getValue(INTERVAL, Integer.class)));
    }
}
