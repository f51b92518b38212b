// Stands in for the host (Android) when the app is started from the command line: the start runner.
package com.telteto.center.stub.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.ixnobex.feature.base.publish.ImplProvider;
import com.ixnobex.feature.statistics.api.StatisticsService;
import com.telteto.center.stub.server.ConfigArea;
import com.telteto.center.stub.server.StubServer;
import com.telteto.center.stub.server.UpdateArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as Android would, under Robolectric: the server stand-in, then the launcher
 * activity of the manifest (the Application is created by Robolectric from the manifest); runs
 * the main looper until the app settles, follows the activities it starts, and prints the screen
 * (activity, visible texts, view id names). Steps from {@code -Dsteps="..."}, separated by ';':
 * {@code tap:<id name or text>}, {@code type:<id name>=<text>}, {@code back}, {@code wait:<ms>},
 * {@code result:ok} / {@code result:cancel} (answers another app started for a result, see {@link Host});
 * the screen is printed after each. Run:
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="tap:Me;back"}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static StubServer server;
    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Host host = new Host();

    /** Before Robolectric creates the Application, which talks to the server in onCreate. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0).useForApp();
        // -DofferVersion=9.9.9: the stand-in offers that version as the newest
        String offer = System.getProperty("offerVersion");
        if (offer != null) {
            UpdateArea.publish(server, offer, false);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        {
            Application app = ApplicationProvider.getApplicationContext();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no launcher activity in the manifest");
            }
            main.setClassName(app, found.get(0).activityInfo.name);
            // Frames run as the clock moves in settle(), so screens that animate without end
            // (the task center's welcome hand, the cash tip guide) still settle.
            ShadowChoreographer.setPaused(true);
            launch(main);
            settle();
            print("start");
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                run(step);
                settle();
                print(step);
            }
            // what the stats endpoint of the stand-in received meanwhile: the batch the app would
            // send on its 30 s timer is sent now
            ImplProvider.getImpl(StatisticsService.class).flush();
            Thread.sleep(1000);
            StringBuilder stats = new StringBuilder();
            for (JsonObject event : ConfigArea.events(server).toArray(new JsonObject[0])) {
                stats.append(' ').append(event.get("action").getAsString());
            }
            System.out.println("=== stats events received by the stand-in:" + stats);
        }
    }

    private void launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        stack.push(controller.get());
    }

    /** Runs the main looper (and lets network answers arrive) until nothing happened for a while. */
    private void settle() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 15 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!stack.isEmpty()) {
                host.collect(top());
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                quiet = 0;
                continue;
            }
            // A finished activity is destroyed, as Android does, wherever it stands in the stack.
            for (Activity finished : stack.stream().filter(Activity::isFinishing).toArray(Activity[]::new)) {
                stack.remove(finished);
                host.finished(finished);
                controllers.remove(finished).pause().stop().destroy();
            }
            if (host.loadPages(stack)) {
                quiet = 0;
                continue;
            }
            quiet++;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    private void run(String step) throws Exception {
        Activity top = top();
        if (step.equals("back")) {
            top.onBackPressed();
        } else if (step.startsWith("result:")) {
            host.answer(step.equals("result:ok"));
        } else if (step.startsWith("wait:")) {
            Thread.sleep(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("tap:")) {
            View v = find(top, step.substring(4));
            while (v != null && !v.isClickable()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            if (v == null) {
                throw new IllegalArgumentException("nothing to tap: " + step);
            }
            v.performClick();
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            View v = find(top, kv[0]);
            if (!(v instanceof EditText)) {
                throw new IllegalArgumentException("no field: " + kv[0]);
            }
            ((EditText) v).setText(kv.length > 1 ? kv[1] : "");
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private Activity top() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no activity left");
        }
        return stack.peek();
    }

    /** The visible view with this id name, else the visible text view showing this text. */
    private static View find(Activity activity, String key) {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        View root = activity.getWindow().getDecorView();
        if (id != 0) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return findText(root, key);
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private void print(String after) {
        StringBuilder out = new StringBuilder("=== screen after ").append(after).append('\n');
        if (stack.isEmpty()) {
            out.append("(no activity: the app closed)\n");
        } else {
            Activity a = top();
            out.append("activity: ").append(a.getClass().getName()).append('\n');
            dump(a.getWindow().getDecorView(), 0, out);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("last toast: ").append(toast).append('\n');
        }
        System.out.println(out);
    }

    private static void dump(View v, int depth, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
                id = "";
            }
        }
        String selected = v.isSelected() ? " [selected]" : "";
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(' ').append(id).append(text).append(selected).append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth, out);
            }
        }
    }
}
