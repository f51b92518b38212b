package com.telteto.center.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A galo:// link opens the splash (through the manifest's filter), which goes on to the main
 * screen; a .../landing link after that goes straight to the main screen, asking the server nothing.
 * The first link is a cold start, so this class gets its own sandbox (a fresh class loader, as a
 * fresh process): in the shared one, singletons keep other tests' state (e.g. a task list request
 * whose answer Robolectric dropped at that test's end, which keeps TaskManager waiting for it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telteto.center.app.ui.welcome")
public class DeepLinkTest extends ServerTestBase.PerClass {

    @Test
    public void deepLinksReachMainScreen() throws Exception {
            Application app = ApplicationProvider.getApplicationContext();
            Intent galo = resolve(app, new Intent(Intent.ACTION_VIEW, Uri.parse("galo://open")));
            StartTest.start(galo);
            assertEquals(StartTest.MAIN_SCREEN, StartTest.nextStarted(app).getComponent().getClassName());

            server.clearLog();
            Intent landing = resolve(app, new Intent(Intent.ACTION_VIEW, Uri.parse("https://gamecenter.example/promo/landing")));
            Activity splash = StartTest.start(landing);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(StartTest.MAIN_SCREEN, next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
            assertTrue(server.requests("vapi/app/update").isEmpty());
    }

    private static Intent resolve(Application app, Intent view) {
        view.addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        String cls = app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name;
        return view.setClassName(app, cls);
    }
}
