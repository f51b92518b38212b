package com.belsanex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.gson.JsonParser;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.telteto.center.stub.server.AdsArea;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Placements the server serves with parallelCount 2: their first two requests are asked at once,
 * the banner shows and the video gives its reward.
 */
@RunWith(RobolectricTestRunner.class)
public class ParallelAdTest extends ServerTestBase {

    @Test
    public void parallelPlacementsLoadTwoRequestsAtOnce() throws Exception {
        AdsArea.data(server).add("parallelCount", JsonParser.parseString("{\"banner\": 2, \"interstitial\": 1, \"reward\": 2}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = AdManager.getInstance();
        ads.isEnabled("me_page_banner"); // the first call fetches the config
        // the answer is kept, then taken (on OkHttp's thread), which the facade logs
        waitUntil(() -> ShadowLog.getLogsForTag("AdManagerImp").stream().anyMatch(l -> l.msg.startsWith("init config success")), 5000);

        FrameLayout slot = new FrameLayout(activity);
        ads.showBanner(activity, "me_page_banner", slot);
        waitUntil(() -> slot.getChildCount() == 1, 5000);
        assertTrue(slot.getChildAt(0) instanceof NativeAdView);

        List<Boolean> results = new ArrayList<>();
        ads.showRewardAd(activity, "lucky_card_add_count_reward", complete -> {
            results.add(complete);
            return kotlin.Unit.INSTANCE;
        }, null);
        waitUntil(() -> !results.isEmpty(), 5000);
        assertEquals(Boolean.TRUE, results.get(0));

        // the placement's log: both requests start before the first answer
        List<String> reward = ShadowLog.getLogsForTag("ad-event").stream()
                .filter(l -> l.msg.contains("placement=lucky_card_add_count_reward "))
                .map(l -> l.msg.split(" ")[0]).collect(Collectors.toList());
        assertEquals(reward.toString(), List.of("load_start", "request_start", "request_start", "load_success"), reward.subList(0, 4));
    }
}
