/*
 * Test helper that mounts a fragment in a bare Robolectric AppCompatActivity the way a tab shell
 * would, then lets tests poll for asynchronous results and read back what the screen shows. show
 * is called first and returns the activity whose views the test queries. waitFor pumps the main
 * looper between checks so that work posted from server threads gets run, and texts flattens the
 * visible TextView strings of a view tree for assertions.
 */
package com.telteto.center.app.lobby;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shows a tab fragment in an activity, as the tab shell does, and waits for the server's answers. */
final class LobbyHost {

    private LobbyHost() {
    }

    /**
     * commitNow attaches the fragment and builds its view before returning. The idle then runs
     * whatever the fragment posted to the main looper, so its views can be found from the returned
     * activity.
     */
    static AppCompatActivity show(Fragment fragment) {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = c.get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (answers arrive from the server's threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds with 20 ms sleeps, so about five seconds of sleeping before the
        // AssertionError. The looper is idled before each check because results are posted there,
        // and a condition that already holds returns after one idle.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Walks depth-first with parents before children, so the list follows layout order. Visibility
     * is checked on the TextView alone, so a visible TextView inside a GONE parent is still
     * collected.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
