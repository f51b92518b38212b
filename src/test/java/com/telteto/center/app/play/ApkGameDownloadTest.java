/*
 * Drives an APK game's download end to end and records how a row's button label changes. A
 * TextView serves as the row's button, and a listener registered for the game's id redraws it
 * through ApkChecker on each task state change, logging every label. Clicking the game and
 * confirming the dialog starts the download. The test waits for a completed task, then checks the
 * file on disk, the server's download count and the label sequence.
 */
package com.telteto.center.app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnobex.feature.download.core.model.DownloadTask;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.GameDownloadCenter;
import com.telteto.center.app.R;
import com.telteto.center.app.download.apk.ApkChecker;
import com.telteto.center.app.helper.ActionHelper;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.ui.download.TaskListener;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tapping the APK game (what its row calls) asks to download it; confirming downloads the APK from
 * the server into the app's download dir, and the row's button follows: percent, then install.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkGameDownloadTest extends ServerTestBase {

    @Test
    public void apkGameDownloadsAndRowFollows() {
        AppCompatActivity lobby = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameItem game = PlayFixtures.apkGame(server);
        TextView button = new TextView(lobby);
        ApkChecker.showApkState(lobby, game, button);
        // Checked before any click, this is the same install label expected once the download
        // completes.
        assertEquals(lobby.getString(R.string.apk_btn_install), button.getText().toString());

        // the row's per-game listener, as the hot-game card registers it
        List<String> shown = new ArrayList<>();
        // Each callback runs the same ApkChecker call the row uses, then records the resulting
        // label, so the order of labels can be asserted at the end.
        TaskListener row = new TaskListener() {
            @Override
            public void onTaskStateChange(DownloadTask task) {
                ApkChecker.showTaskState(lobby, task, game, button);
                shown.add(button.getText().toString());
            }
        };
        // Registered before the click so the first state change, at 0 percent, is not missed.
        GameDownloadCenter.addTaskListener(game.gameId, row);

        ActionHelper.handleApkGameClick(lobby, game);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The download starts only on confirm; the sure button is looked up inside the prompt
        // dialog.
        prompt.findViewById(R.id.second_dialog_sure).performClick();

        // Waits on the label as well as the task state, because the label is set in the listener
        // callback and the two need not change together. The 10 s limit covers a real download
        // from the server.
        waitUntil(() -> {
            DownloadTask task = DownloadManager.getInstance().getTask(game.gameId);
            return task != null && task.state == DownloadTask.STATE_COMPLETED
                    && lobby.getString(R.string.apk_btn_install).equals(button.getText().toString());
        }, 10_000);
        // Removed with the same id and the same listener instance that were added.
        GameDownloadCenter.removeTaskListener(game.gameId, row);

        DownloadTask task = DownloadManager.getInstance().getTask(game.gameId);
        assertTrue(new File(task.filePath).length() > 0);
        // The supplier creates an empty map if the server has none; the get below would then
        // return null and the count check would fail.
        Map<String, Integer> downloads = server.state("play.apkDownloads", java.util.HashMap::new);
        assertEquals(Integer.valueOf(1), downloads.get(game.gameId));
        // Expected labels: progress at 0 first, 100 somewhere later, and install last.
        assertEquals(lobby.getString(R.string.apk_btn_progress, 0), shown.get(0));
        assertTrue(shown.toString(), shown.contains(lobby.getString(R.string.apk_btn_progress, 100)));
        assertEquals(lobby.getString(R.string.apk_btn_install), shown.get(shown.size() - 1));
    }
}
