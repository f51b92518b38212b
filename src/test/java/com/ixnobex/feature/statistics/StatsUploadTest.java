package com.ixnobex.feature.statistics;

import static org.junit.Assert.assertTrue;

import com.belsanex.analytics.SettingEvents;
import com.google.gson.JsonObject;
import com.ixnobex.feature.base.publish.ImplProvider;
import com.ixnobex.feature.statistics.api.StatisticsService;
import com.telteto.center.stub.server.ConfigArea;
import com.telteto.center.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tracked event goes through AnalyticsClient and the statistics service to the stats url. */
@RunWith(RobolectricTestRunner.class)
public class StatsUploadTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start(0).useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trackedEventReachesStatsEndpoint() throws Exception {
        SettingEvents.reportClearCache();

        boolean received = false;
        for (int i = 0; i < 100 && !received; i++) {
            // the service uploads its batch on a timer; flush asks for it now
            ImplProvider.getImpl(StatisticsService.class).flush();
            Thread.sleep(50);
            for (JsonObject event : ConfigArea.events(server)) {
                received |= "setting_clear_btn".equals(event.get("action").getAsString());
            }
        }
        assertTrue(received);
    }
}
