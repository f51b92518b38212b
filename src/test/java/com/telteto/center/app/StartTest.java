package com.telteto.center.app;

import static com.telteto.center.testing.ServerTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.belsanex.ad.AdManager;
import com.google.gson.JsonObject;
import com.ixnobex.feature.activation.data.ActivationStore;
import com.telteto.center.app.ui.center.GameCenterActivity;
import com.telteto.center.app.ui.update.ForceUpdateActivity;
import com.telteto.center.app.widget.BtmMenuLayout;
import com.telteto.center.stub.server.ActivationArea;
import com.telteto.center.stub.server.AdsArea;
import com.telteto.center.stub.server.StubRequest;
import com.telteto.center.stub.server.UpdateArea;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** The app starts from its launcher: the splash gets a device id and opens the main screen on the lobby. */
@RunWith(RobolectricTestRunner.class)
// A cold start: its own sandbox, as a fresh process, so no other test's singletons are left (each
// test below names another package for a sandbox of its own).
@Config(instrumentedPackages = "com.telteto.center.app.ui.center")
public class StartTest extends ServerTestBase.PerClass {

    static final String MAIN_SCREEN = "com.telteto.center.app.ui.center.GameCenterActivity";

    @Test
    public void launcherOpensMainScreenOnLobby() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = start(launch);

        Intent next = nextStarted(app);
        assertEquals(MAIN_SCREEN, next.getComponent().getClassName());
        assertFalse(ActivationArea.dids(server).isEmpty());
        // the first run's update check carries the did activation got meanwhile
        String did = ActivationStore.getInstance().getDid();
        assertFalse(did.isEmpty());
        List<StubRequest> checks = server.requests("vapi/app/update");
        assertEquals(did, checks.get(checks.size() - 1).param("did"));

        FragmentActivity main = (FragmentActivity) start(next);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home"));
    }

    /** A start ad placement that the served config lacks fails at once, so the splash still opens the main screen. */
    @Test
    @Config(instrumentedPackages = "com.belsanex.ad")
    public void servedAdConfigWithoutStartPlacementsStillOpensMainScreen() throws Exception {
        JsonObject served = AdsArea.data(server).deepCopy();
        served.getAsJsonObject("placements").remove("task_page_watch_reward");
        served.getAsJsonObject("placements").remove("game_page_game_exit_interstitial");
        server.state().put("ads.data", served);
        // the ad mediator starts from the served config, as on a later run (from its cache)
        waitUntil(() -> !AdManager.getInstance().isEnabled("task_page_watch_reward"), 5000);
        server.state().remove("ads.data");

        Application app = ApplicationProvider.getApplicationContext();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(MAIN_SCREEN, nextStarted(app).getComponent().getClassName());
    }

    /** ForceUpdateActivity checks again; the finishing splash, not destroyed yet, hears that answer too. */
    @Test
    @Config(instrumentedPackages = "com.telteto.center.app.ui.update")
    public void forcedUpdateEndsOnForceUpdateScreen() throws Exception {
        UpdateArea.publish(server, "9.9.9", true);
        try {
            Application app = ApplicationProvider.getApplicationContext();
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            Intent next = nextStarted(app);
            assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());
            start(next);
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(shadowOf(app).getNextStartedActivity());
                Thread.sleep(100);
            }
        } finally {
            server.state().remove("update.latest");
        }
    }

    /** The Me tab's red point: not after "You have the latest version", shown once a newer one is offered. */
    @Test
    @Config(instrumentedPackages = "com.telteto.center.app.data.update")
    public void updateRedPointOnlyWhenNewerVersionIsOffered() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        GameCenterActivity main = (GameCenterActivity) start(nextStarted(app));
        ((BtmMenuLayout) main.findViewById(R.id.menu_layout)).selectTag(GameCenterActivity.TAG_ME);
        // past the tab's guard against repeated taps, which counts from the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View redPoint = main.findViewById(R.id.center_me_update_red_point);
        int checks = server.requests("vapi/app/update").size();
        main.findViewById(R.id.center_me_update_app).performClick();
        waitUntil(() -> server.requests("vapi/app/update").size() > checks, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, redPoint.getVisibility());

        UpdateArea.publish(server, "9.9.9", false);
        try {
            main.findViewById(R.id.center_me_update_app).performClick();
            waitUntil(() -> redPoint.getVisibility() == View.VISIBLE, 5000);
        } finally {
            server.state().remove("update.latest");
        }
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app starts, waiting (main looper and network) up to 15 s. */
    static Intent nextStarted(Application app) throws Exception {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started");
    }
}
