/*
 * Opens SettingActivity, clicks its clear-cache entry, then polls the stub server's recorded
 * events until both a setting_clear_btn event and a page_show event mentioning setting have
 * arrived. StatisticsService is flushed each round so its batch is sent without waiting for its
 * timer.
 */
package com.ixnobex.feature.statistics;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixnobex.feature.base.publish.ImplProvider;
import com.ixnobex.feature.statistics.api.StatisticsService;
import com.telteto.center.app.R;
import com.telteto.center.app.ui.setting.SettingActivity;
import com.telteto.center.stub.server.ConfigArea;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Opening a screen and using it sends its events through AnalyticsClient and the statistics service to the stats url. */
@RunWith(RobolectricTestRunner.class)
public class StatsUploadTest extends ServerTestBase {

    @Test
    public void settingsScreenEventsReachStatsEndpoint() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_clear_cache).performClick();

        Set<String> received = new HashSet<>();
        // At most 100 rounds of 50 ms, stopping early once both actions are in the set; repeats of
        // an action count once.
        for (int i = 0; i < 100 && received.size() < 2; i++) {
            // the service uploads its batch on a timer; flush asks for it now
            ImplProvider.getImpl(StatisticsService.class).flush();
            Thread.sleep(50);
            for (JsonObject event : ConfigArea.events(server).toArray(new JsonObject[0])) {
                String action = event.get("action").getAsString();
                // A page_show counts only if its JSON text contains "setting", so page views from
                // other screens are not taken as this screen's.
                if ("setting_clear_btn".equals(action) || ("page_show".equals(action) && event.toString().contains("setting"))) {
                    received.add(action);
                }
            }
        }
        // The set is the failure message, showing which of the two actions did arrive.
        assertTrue(received.toString(), received.size() == 2);
    }
}
