// Stands in for the host (Android) when the app is started from the command line: the start runner.
package com.telteto.center.stub.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnobex.feature.base.publish.ImplProvider;
import com.ixnobex.feature.statistics.api.StatisticsService;
import com.telteto.center.stub.server.AdsArea;
import com.telteto.center.stub.server.ConfigArea;
import com.telteto.center.stub.server.FeedbackArea;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as Android would, under Robolectric: the server stand-in, then the launcher
 * activity of the manifest (the Application is created by Robolectric from the manifest); runs
 * the main looper until the app settles, follows the activities it starts, and prints the screen
 * (activity, visible texts, view id names, then the dialogs and popups above it). Starting and
 * finishing activities follow Android's order of pause/resume/stop. Steps from
 * {@code -Dsteps="..."}, separated by ';': {@code tap:<id name or text>} (quick taps, 100 ms apart:
 * {@code tap:<key>*<n>} n times, {@code tap:<key>,<key>} one after the other),
 * {@code type:<id name>=<text>}, {@code scroll:<id name>}, {@code back},
 * {@code wait:<ms>}, {@code launch} (the app's icon again, once backed out of), {@code result:ok} / {@code result:cancel} (answers another app started for a
 * result, see {@link Host}); the screen is printed after each. Run:
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="tap:Me;back"}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static StubServer server;
    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Host host = new Host();
    /** The manifest's launcher activity, as the home screen's icon starts it. */
    private Intent launcher;

    /** Before Robolectric creates the Application, which talks to the server in onCreate. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0).useForApp();
        // -DofferVersion=9.9.9: the stand-in offers that version as the newest (-DofferForced: as a forced update)
        String offer = System.getProperty("offerVersion");
        if (offer != null) {
            UpdateArea.publish(server, offer, Boolean.getBoolean("offerForced"));
        }
        // -DrewardPlatform=ironsource: the stand-in's reward waterfall keeps that platform's units alone
        String platform = System.getProperty("rewardPlatform");
        if (platform != null) {
            JsonObject waterfalls = AdsArea.data(server).getAsJsonObject("waterfalls");
            JsonArray kept = new JsonArray();
            for (JsonElement unit : waterfalls.getAsJsonArray("reward")) {
                if (platform.equals(unit.getAsJsonObject().get("platform").getAsString())) {
                    kept.add(unit);
                }
            }
            waterfalls.add("reward", kept);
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
            launcher = main;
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
            StringBuilder acts = new StringBuilder();
            server.requests("user/act").forEach(r -> acts.append(' ').append(r.param("action_code")));
            System.out.println("=== task actions received by the stand-in:" + acts);
            StringBuilder feedback = new StringBuilder();
            FeedbackArea.commits(server).forEach(c -> feedback.append(' ').append(c));
            FeedbackArea.files(server).forEach((name, bytes) -> feedback.append(' ').append(name).append(" (").append(bytes.length).append(" bytes)"));
            System.out.println("=== feedback received by the stand-in:" + feedback);
            // the ad mediator's events (its ad-event log): a load's requests share its req id
            StringBuilder adEvents = new StringBuilder();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals("ad-event") && !item.msg.startsWith("config_")) {
                    adEvents.append("\n  ").append(item.msg);
                }
            }
            System.out.println("=== ad events the app logged:" + adEvents);
        }
    }

    private void launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // As Android does: pause the top, create/start/resume the new one, then stop the old.
        Activity caller = stack.peek();
        ActivityController<? extends Activity> below = caller == null ? null : controllers.get(caller).pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        stack.push(controller.get());
        if (below != null) {
            below.stop();
        }
    }

    /**
     * As Android does when an activity finishes: the top one is paused, the one below restarts,
     * gets the result if it started the finished one for a result, and resumes; then the
     * finished one is stopped and destroyed (one below the top was stopped already).
     */
    private void finish(Activity finished) {
        boolean top = finished == stack.peek();
        stack.remove(finished);
        ActivityController<? extends Activity> controller = controllers.remove(finished);
        if (top) {
            controller.pause();
            if (!stack.isEmpty()) {
                Activity below = stack.peek();
                controllers.get(below).restart();
                host.finished(finished);
                controllers.get(below).resume();
            }
            controller.stop();
        }
        controller.destroy();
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
                rest(top().getWindow().getDecorView());
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                quiet = 0;
                continue;
            }
            // A finished activity is destroyed, as Android does, wherever it stands in the stack.
            for (Activity finished : stack.stream().filter(Activity::isFinishing).toArray(Activity[]::new)) {
                finish(finished);
            }
            if (host.loadPages(stack)) {
                quiet = 0;
                continue;
            }
            quiet++;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * A pager moves on its smooth scroll as it is drawn (computeScroll), and nothing draws under
     * Robolectric: here it moves on as the clock does, so it comes to rest on the page it shows.
     */
    private static void rest(View v) {
        if (v instanceof ViewPager) {
            v.computeScroll();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            rest(((ViewGroup) v).getChildAt(i));
        }
    }

    private void run(String step) throws Exception {
        if (step.equals("launch") && stack.isEmpty()) {
            // the app's icon tapped again after backing out of it: same process, same stand-in
            launch(new Intent(launcher));
            return;
        }
        Activity top = top();
        if (step.equals("back")) {
            back(top);
        } else if (step.startsWith("result:")) {
            host.answer(step.equals("result:ok"));
        } else if (step.startsWith("wait:")) {
            Thread.sleep(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("tap:")) {
            // quick taps, 100 ms apart: tap:<key>*<n> taps n times, tap:<key>,<key> one after the other
            for (String keys : step.substring(4).split(",")) {
                String[] keyTimes = keys.split("\\*(?=\\d+$)");
                for (int i = keyTimes.length > 1 ? Integer.parseInt(keyTimes[1]) : 1; i > 0; i--) {
                    tap(top, keyTimes[0]);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
            }
        } else if (step.startsWith("scroll:")) {
            scroll(top, step.substring(7));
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

    /** Presses back: the topmost dialog or popup takes the key first, as on a device. */
    private static void back(Activity top) {
        List<View> windows = windows(top);
        if (windows.isEmpty()) {
            top.onBackPressed();
        } else {
            View window = windows.get(windows.size() - 1);
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /**
     * Taps the view or its nearest clickable parent (a row of a list: the list's item click), else
     * the clickable view on screen inside it (e.g. the page a pager shows), else the view itself
     * with a finger; a disabled one does nothing, as on a device.
     */
    private static void tap(Activity top, String key) {
        View found = find(top, key);
        View v = found;
        while (v != null && !v.isClickable()) {
            if (v.getParent() instanceof AdapterView) {
                // a row of a list (e.g. a dialog's items): the list hears the item click
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null && found instanceof ViewGroup) {
            v = shownClickable((ViewGroup) found, found);
        }
        if (v == null && found != null) {
            // a view that takes touches itself (e.g. the game's coin ring): a finger's tap on its middle
            long down = SystemClock.uptimeMillis();
            touch(found, down, down, MotionEvent.ACTION_DOWN, found.getWidth() / 2f, found.getHeight() / 2f);
            touch(found, down, down + 50, MotionEvent.ACTION_UP, found.getWidth() / 2f, found.getHeight() / 2f);
            return;
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing to tap: " + key);
        }
        if (!v.isEnabled()) {
            System.out.println("=== tap:" + key + ": " + v.getClass().getSimpleName() + " " + id(v) + " is disabled, nothing happens");
            return;
        }
        v.performClick();
    }

    /** The first clickable view inside v that shows within the bounds of group. */
    private static View shownClickable(ViewGroup group, View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            // the child's bounds in the group (offsetDescendantRectToMyCoords takes off the child's own scroll)
            Rect bounds = new Rect(child.getScrollX(), child.getScrollY(), child.getScrollX() + child.getWidth(), child.getScrollY() + child.getHeight());
            group.offsetDescendantRectToMyCoords(child, bounds);
            if (!child.isShown() || !bounds.intersect(0, 0, group.getWidth(), group.getHeight())) {
                continue;
            }
            View found = child.isClickable() ? child : shownClickable(group, child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Drags the list (RecyclerView, ScrollView, pager, ...; a layout around one of them stands
     * for it) with a finger until its end, as a user pages it; each drag stops before the finger
     * lifts, so the list comes to rest without a fling.
     */
    private static void scroll(Activity top, String key) {
        View list = find(top, key);
        if (list == null) {
            throw new IllegalArgumentException("nothing to scroll: " + key);
        }
        while (list instanceof ViewGroup && ((ViewGroup) list).getChildCount() == 1 && !list.canScrollVertically(1)
                && !list.canScrollVertically(-1) && !list.canScrollHorizontally(1) && !list.canScrollHorizontally(-1)) {
            list = ((ViewGroup) list).getChildAt(0);
        }
        boolean across = !list.canScrollVertically(1) && list.canScrollHorizontally(1);
        for (int i = 0; i < 50; i++) {
            float x = list.getWidth() / 2f;
            float y = list.getHeight() / 2f;
            float dx = across ? list.getWidth() * 0.4f : 0;
            float dy = across ? 0 : list.getHeight() * 0.4f;
            long down = SystemClock.uptimeMillis();
            touch(list, down, down, MotionEvent.ACTION_DOWN, x + dx, y + dy);
            for (int step = 1; step <= 10; step++) {
                touch(list, down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx - dx * step / 5, y + dy - dy * step / 5);
            }
            touch(list, down, down + 1000, MotionEvent.ACTION_MOVE, x - dx, y - dy);
            touch(list, down, down + 1000, MotionEvent.ACTION_UP, x - dx, y - dy);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (across ? !list.canScrollHorizontally(1) : !list.canScrollVertically(1)) {
                break;
            }
        }
    }

    private static void touch(View v, long down, long at, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    private Activity top() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no activity left");
        }
        return stack.peek();
    }

    /**
     * The visible view with this id name, else the visible text view showing this text (of a
     * pager's pages, the one it shows); the topmost dialog or popup is searched first, the activity last.
     */
    private static View find(Activity activity, String key) {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        List<View> roots = windows(activity);
        roots.add(0, activity.getWindow().getDecorView());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            View v = id != 0 ? findShown(root, id, key) : null;
            if (v == null) {
                v = findShown(root, 0, key);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The windows showing above the activity (its dialogs and popups), bottom first. */
    private static List<View> windows(Activity activity) {
        List<View> out = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root != activity.getWindow().getDecorView() && root.isShown() && owner(root.getContext()) == activity) {
                out.add(root);
            }
        }
        return out;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The first shown view with this id, or (id 0) the text view showing this text. */
    private static View findShown(View v, int id, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (id != 0 ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                // a pager's other pages lie beside the one it shows
                boolean beside = g instanceof ViewPager && (c.getRight() <= g.getScrollX() || c.getLeft() >= g.getScrollX() + g.getWidth());
                View f = beside ? null : findShown(c, id, text);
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
            for (View window : windows(a)) {
                out.append(kind(a, window)).append('\n');
                dump(window, 1, out);
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("last toast: ").append(toast).append('\n');
        }
        System.out.println(out);
    }

    /** "dialog: <class of the dialog or of its dialog fragment>" for a dialog's window, else "popup:". */
    private static String kind(Activity activity, View window) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == window) {
                Object owner = activity instanceof FragmentActivity ? fragment(((FragmentActivity) activity).getSupportFragmentManager(), dialog) : null;
                return "dialog: " + (owner != null ? owner : dialog).getClass().getName();
            }
        }
        return "popup:";
    }

    private static DialogFragment fragment(FragmentManager fragments, Dialog dialog) {
        for (Fragment f : fragments.getFragments()) {
            DialogFragment found = f instanceof DialogFragment && ((DialogFragment) f).getDialog() == dialog ? (DialogFragment) f
                    : f.isAdded() ? fragment(f.getChildFragmentManager(), dialog) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String id(View v) {
        if (v.getId() != View.NO_ID) {
            try {
                return "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
                return "";
            }
        }
        return "";
    }

    private static void dump(View v, int depth, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        String id = id(v);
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
