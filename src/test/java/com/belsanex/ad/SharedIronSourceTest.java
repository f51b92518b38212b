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
    public void taskShowAfterTheLuckyCardsFailsOnceThenRewardsOnce() throws Exception {
        AdsArea.data(server).getAsJsonObject("waterfalls").add("reward",
                JsonParser.parseString("[{\"platform\": \"ironsource\", \"unitid\": \"0\", \"count\": 1}]"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = AdManager.getInstance();
        ads.isEnabled("task_page_watch_reward"); // the first call fetches the config
        // the answer is kept, then taken (on OkHttp's thread), which the facade logs
        waitUntil(() -> ShadowLog.getLogsForTag("AdManagerImp").stream().anyMatch(l -> l.msg.startsWith("init config success")), 5000);
        ads.loadAd(activity, "task_page_watch_reward"); // the task center
        waitUntil(() -> ads.isReady("task_page_watch_reward"), 5000);

        // the lucky card's video, asked for before its ad is loaded, shows the instance's ad
        List<Boolean> lucky = show(ads, activity, "lucky_card_add_count_reward");
        waitUntil(() -> lucky.contains(true), 5000);
        shadowOf(Looper.getMainLooper()).idle();

        // the lucky card's video took the shared instance's ad: the task's show fails
        List<Boolean> first = show(ads, activity, "task_page_watch_reward");
        waitUntil(() -> !first.isEmpty(), 5000);
        waitUntil(() -> ads.isReady("task_page_watch_reward"), 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), first);

        List<Boolean> second = show(ads, activity, "task_page_watch_reward");
        waitUntil(() -> !second.isEmpty(), 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second.toString(), 1, Collections.frequency(second, true));
    }

    /** Shows the placement's video; the list gets each result its callback hears. */
    private static List<Boolean> show(AdManager ads, Activity activity, String id) {
        List<Boolean> results = new ArrayList<>();
        ads.showRewardAd(activity, id, complete -> {
            results.add(complete);
            return kotlin.Unit.INSTANCE;
        }, null);
        return results;
    }
}
