package com.telteto.center.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.telteto.center.stub.server.ActivationArea;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app starts from its launcher: the splash gets a device id and opens the main screen on the lobby. */
@RunWith(RobolectricTestRunner.class)
// A cold start: its own sandbox, as a fresh process, so no other test's singletons are left.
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

        FragmentActivity main = (FragmentActivity) start(next);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home"));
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
