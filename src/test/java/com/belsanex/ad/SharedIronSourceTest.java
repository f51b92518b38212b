package com.belsanex.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.telteto.center.stub.server.AdsArea;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The task and the lucky card with the server's reward waterfall of one IronSource instance: the
 * facade's first config (a process singleton, so a class of its own) comes from this server.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedIronSourceTest extends ServerTestBase {

    @Test
    public void videoWatchedForTheTaskRewardsOnce() throws Exception {
        AdsArea.data(server).getAsJsonObject("waterfalls").add("reward",
                JsonParser.parseString("[{\"platform\": \"ironsource\", \"unitid\": \"0\", \"count\": 1}]"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = AdManager.getInstance();
        ads.isEnabled("task_page_watch_reward"); // the first call fetches the config
        // the answer is kept, then taken (on OkHttp's thread), which the facade logs
        waitUntil(() -> ShadowLog.getLogsForTag("AdManagerImp").stream().anyMatch(l -> l.msg.startsWith("init config success")), 5000);
        ads.loadAd(activity, "task_page_watch_reward"); // the task center
        ads.loadAd(activity, "lucky_card_add_count_reward"); // then the lucky card
        waitUntil(() -> ads.isReady("task_page_watch_reward") && ads.isReady("lucky_card_add_count_reward"), 5000);

        List<Boolean> results = new ArrayList<>();
        ads.showRewardAd(activity, "task_page_watch_reward", complete -> {
            results.add(complete);
            return kotlin.Unit.INSTANCE;
        }, null);
        waitUntil(() -> !results.isEmpty(), 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(results.toString(), 1, Collections.frequency(results, true));
    }
}
