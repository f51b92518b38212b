package com.ixnobex.feature.remoteconfig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsanex.storage.LocalStorage;
import com.telteto.center.stub.server.ConfigArea;
import com.telteto.center.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app fetches its remote config at start and on its periodic refresh; readers see the new value. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRefreshTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // before the app starts, so its first fetch already goes to the stand-in
        server = new StubServer().start(0).useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void refreshedValueReachesItsReader() {
        LocalStorage.RemoteConfig config = LocalStorage.getRemoteConfig();
        assertTrue(waitFor(() -> config.a("wheel_img", "").endsWith("/wheel.png"), false));

        ConfigArea.put(server, "app_ui", "local_storage", "wheel_img", "https://cdn.gamebox.example/img/wheel2.png");
        // each round lets the periodic refresh (every 1800 s) run once
        assertTrue(waitFor(() -> config.a("wheel_img", "").endsWith("/wheel2.png"), true));

        // the refresh asked only for sections newer than the ones it holds
        assertTrue(server.requests("api/config/get").stream()
                .anyMatch(r -> "app_ui_100".equals(r.param("section_utimes"))));
    }

    private static boolean waitFor(BooleanSupplier condition, boolean refresh) {
        for (int i = 0; i < 100; i++) {
            if (refresh && i % 10 == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
