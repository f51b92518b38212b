package com.ixnobex.feature.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsanex.storage.LocalStorage;
import com.ixnobex.feature.feedback.launcher.FeedbackActivity;
import com.ixnobex.feature.feedback.launcher.FeedbackLauncher;
import com.ixnobex.feature.feedback.R;
import com.telteto.center.stub.server.ConfigArea;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app fetches its remote config at start and on its periodic refresh; its screens show the new value. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRefreshTest extends ServerTestBase.PerClass {

    @Test
    public void refreshedValueChangesWhatItsScreenShows() {
        LocalStorage.RemoteConfig config = LocalStorage.getRemoteConfig();
        assertTrue(waitFor(() -> config.getString("wheel_img", "").endsWith("/wheel.png"), false));

        ConfigArea.put(server, "app_ui", "feedback", "faq_list",
                "[{\"id\":\"offline\",\"title\":\"Can I play offline?\",\"content\":\"Yes, once a game is downloaded.\"}]");
        // each round lets the periodic refresh (every 1800 s) run once
        assertTrue(waitFor(() -> RemoteConfigManager.getConfig("app_ui", "feedback").getValue("faq_list").contains("offline"), true));

        // the FAQ screen, as the Me tab's feedback entry opens it, lists the refreshed entry
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackLauncher.launch(me, "from");
        FeedbackActivity faq = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        ViewGroup list = faq.findViewById(R.id.llContent);
        assertEquals("Can I play offline?", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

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
