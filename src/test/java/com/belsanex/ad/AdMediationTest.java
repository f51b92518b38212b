package com.belsanex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telteto.center.stub.server.StubResponse;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The ad jobs through the app's facade, as screens call it, in the order of one program run: the
 * facade is a process singleton, so this class gets its own sandbox (a fresh class loader, as a
 * fresh process) and its tests run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belsanex.ad")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdMediationTest extends ServerTestBase {

    private static final String CONFIG_PATH = "api/adserver/mediation/get/";
    private static final String REWARD = "lucky_card_add_count_reward";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Without a cached config and with the server down, the placements come from the bundled asset. */
    @Test
    public void a_bundledConfigWhenServerFails() throws Exception {
        server.register(CONFIG_PATH, (request, s) -> StubResponse.http(500, "down"));
        AdManager.getInstance().launchAd(activity, REWARD);
        waitFor(() -> server.requests(CONFIG_PATH).size() == 1 && AdManager.getInstance().isReady(REWARD));
        assertEquals(500, server.requests(CONFIG_PATH).get(0).responseCode());
        assertTrue(AdManager.getInstance().isRewardEnabled(REWARD));
    }

    @Test
    public void b_rewardedPlacementGivesItsReward() throws Exception {
        List<Boolean> results = new ArrayList<>();
        AdManager.getInstance().showRewardAd(activity, REWARD, complete -> {
            results.add(complete);
            return kotlin.Unit.INSTANCE;
        }, null);
        waitFor(() -> !results.isEmpty());
        assertEquals(Boolean.TRUE, results.get(0));
    }

    /**
     * Each of the placement's four units may be shown 30 times a day (bundled config); an ad loaded
     * before its unit reached the cap is still shown. Then the placement gives no ad.
     */
    @Test
    public void c_placementPastItsCapIsNotShown() throws Exception {
        int shows = 0;
        while (shows < 200) {
            List<Boolean> results = new ArrayList<>();
            AdManager.getInstance().showRewardAd(activity, REWARD, complete -> {
                results.add(complete);
                return kotlin.Unit.INSTANCE;
            }, null);
            waitFor(() -> !results.isEmpty());
            if (!results.get(0)) break;
            shows++;
        }
        assertTrue("shows: " + shows, shows >= 4 * 30 && shows <= 4 * 31);
        assertFalse(AdManager.getInstance().isReady(REWARD));
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
