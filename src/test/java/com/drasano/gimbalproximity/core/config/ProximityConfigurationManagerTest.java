package com.drasano.gimbalproximity.core.config;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.content.Context;

import com.drasano.gimbalproximity.ProximityTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ProximityConfigurationManagerTest {
    private static final String INTERVAL = "proximity-sightings-upload-interval";
    private ProximityTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ProximityTestSupport();
        support.startRegistered();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void dailyAlarmFetchesTheServersNewConfigurationWhichThenWinsOverTheDefault() throws Exception {
        ProximityConfigurationManager configuration = ProximityConfigurationManager.getInstance();
        assertEquals(Integer.valueOf(300), configuration.getValue(INTERVAL, Integer.class));

        AlarmManager alarms = (AlarmManager) support.app.getSystemService(Context.ALARM_SERVICE);
        Shadows.shadowOf(alarms).getNextScheduledAlarm().operation.send();

        ProximityTestSupport.await(10000, () -> Integer.valueOf(60).equals(configuration.getValue(INTERVAL, Integer.class)));
    }
}
