/*
 * Drives the feedback screens as Robolectric activities against the stub server inherited from
 * ServerTestBase, then checks the commits, files and events that server recorded. openFaq launches
 * through FeedbackLauncher and builds FeedbackActivity from the intent the launching activity
 * started. openForm chains on it, clicking the FAQ page's submit row and building the next
 * FeedbackActivity from that intent. tap sends real touch events, and waitUntil polls with the
 * main looper idled between checks, because the server sees requests some time after the taps.
 */
package com.ixnobex.feature.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnobex.feature.base.publish.ImplProvider;
import com.ixnobex.feature.feedback.fragment.FeedbackFragment;
import com.ixnobex.feature.feedback.launcher.FeedbackActivity;
import com.ixnobex.feature.feedback.launcher.FeedbackLauncher;
import com.ixnobex.feature.statistics.api.StatisticsService;
import com.telteto.center.stub.server.ConfigArea;
import com.telteto.center.stub.run.Gallery;
import com.telteto.center.stub.server.FeedbackArea;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Feedback, entered the way the Me tab enters it (MeFragment: FeedbackLauncher.launch(activity,
 * "from")): the FAQ and one entry, a feedback with text and one image, an empty feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest extends ServerTestBase {

    /**
     * Opening an entry must collapse the list to that single entry, show its content and hide the
     * hot-title header. Submit must start a FeedbackActivity whose fragment extra names
     * FeedbackFragment.
     */
    @Test
    public void faqShowsEntriesOpensOneAndSubmitOpensFeedbackPage() {
        FeedbackActivity faq = openFaq();
        ViewGroup list = faq.findViewById(R.id.llContent);
        assertTrue(list.getChildCount() > 0);
        // The title is read before the click so the one entry left afterwards can be matched
        // against it.
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString();
        assertFalse(title.isEmpty());

        list.getChildAt(0).performClick();
        assertEquals(1, list.getChildCount());
        assertEquals(title, ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) list.findViewById(R.id.tvContent)).getText().length() > 0);
        assertEquals(View.GONE, faq.findViewById(R.id.llHotTitle).getVisibility());

        faq.findViewById(R.id.llSubmit).performClick();
        // The shadow records started intents instead of launching them; this pops the latest one,
        // and it is null if nothing was started.
        Intent next = shadowOf(faq).getNextStartedActivity();
        assertEquals(FeedbackFragment.class.getName(), next.getStringExtra(FeedbackActivity.EXTRA_FRAGMENT));
    }

    @Test
    public void feedbackWithTextAndOneImageReachesServerWithTheImage() throws Exception {
        // The same byte array is later compared with what the server stored, so any change to the
        // upload's content fails the test.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4, 5, 6, 7, 8};
        Files.write(image.toPath(), bytes);
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.path = image.getAbsolutePath();
        // Granted before the form opens, so picking an image is not held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        FeedbackActivity form = openForm();
        ViewGroup images = form.findViewById(R.id.llImage);
        // The last child of the image row is the one that starts picking.
        images.getChildAt(images.getChildCount() - 1).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The image reaches the server on its own as soon as it is chosen, before submit, so files
        // holds exactly one entry here.
        waitUntil(() -> FeedbackArea.files(server).size() == 1);

        ((EditText) form.findViewById(R.id.etDes)).setText("The game froze after the ad");
        ((EditText) form.findViewById(R.id.etContactInfo)).setText("9876543210");
        tap(form.findViewById(R.id.btnSubmit));
        // The log zip may arrive after the commit, so it gets its own wait.
        waitUntil(() -> !FeedbackArea.commits(server).isEmpty());
        // the app's log is zipped and uploaded under the feedback's id
        waitUntil(() -> FeedbackArea.files(server).keySet().stream().anyMatch(f -> f.endsWith("/fb1.zip")));

        // The commit's files list holds keys into the server's file map, so the check at the end
        // follows the key to the stored bytes.
        Map<String, Object> commit = FeedbackArea.commits(server).get(0);
        assertEquals("The game froze after the ad", commit.get("msg"));
        assertEquals("9876543210", commit.get("whatsappid"));
        List<?> files = (List<?>) commit.get("files");
        assertEquals(1, files.size());
        assertArrayEquals(bytes, FeedbackArea.files(server).get((String) files.get(0)));
    }

    /**
     * All three actions must appear among the received events; their order and any extra events
     * are not checked.
     */
    @Test
    public void faqFormAndSubmitEventsReachStatsEndpoint() {
        FeedbackActivity form = openForm();
        ((EditText) form.findViewById(R.id.etDes)).setText("The game froze after the ad");
        ((EditText) form.findViewById(R.id.etContactInfo)).setText("9876543210");
        tap(form.findViewById(R.id.btnSubmit));
        waitUntil(() -> {
            // the service uploads its batch on a timer; flush asks for it now
            ImplProvider.getImpl(StatisticsService.class).flush();
            // The events are copied into an array before streaming, and each action is read as a
            // string.
            return Stream.of(ConfigArea.events(server).toArray(new JsonObject[0])).map(e -> e.get("action").getAsString())
                    .collect(Collectors.toSet()).containsAll(List.of("help_feedback", "feedback", "feedback_commit"));
        });
    }

    /**
     * With both fields empty, submit is not clickable, and a tap on it must show no dialog and
     * send no commit.
     */
    @Test
    public void emptyFeedbackIsRefused() {
        FeedbackActivity form = openForm();
        View submit = form.findViewById(R.id.btnSubmit);
        assertFalse(submit.isClickable());
        // tap is used rather than performClick, since performClick calls the listener even on a
        // view that is not clickable, while dispatched touches respect that flag.
        tap(submit);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.requests("api/feedback/commit").isEmpty());
    }

    /** The Me tab's feedback entry: FeedbackLauncher.launch from the app's activity. */
    private FeedbackActivity openFaq() {
        // The built activity's shadow records the intent FeedbackLauncher starts, and that intent
        // is replayed into a real FeedbackActivity.
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackLauncher.launch(me, "from");
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
    }

    /** The FAQ page's "submit". */
    private FeedbackActivity openForm() {
        FeedbackActivity faq = openFaq();
        faq.findViewById(R.id.llSubmit).performClick();
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(faq).getNextStartedActivity()).setup().get();
        // Work posted while the form sets up runs here, before tests read its views.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /**
     * Down and up share downTime t at point (1,1), with the up 50 ms later, so the view sees one
     * short press.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void waitUntil(BooleanSupplier condition) {
        // At most 200 rounds of idle plus a 25 ms sleep, about 5 s; an interrupt ends the wait
        // early instead of failing it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        }
        // A last idle and check, so a condition that never held fails with an assertion and not a
        // timeout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
