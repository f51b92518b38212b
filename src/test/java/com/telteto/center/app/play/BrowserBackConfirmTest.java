/*
 * Opens an H5 game in the browser activity and checks that back first asks to confirm. GameJumper
 * only records the start intent on the lobby, so the test builds BrowserSimpleActivity from that
 * intent and presses back. It checks the dialog's title and that the browser is still open, then
 * clicks confirm and checks that the browser finishes.
 */
package com.telteto.center.app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telteto.center.app.R;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.web.BrowserSimpleActivity;
import com.telteto.center.app.web.GameJumper;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Back in a game asks to confirm leaving; confirming closes the game and returns to the lobby. */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox, as a fresh process: no play task or coin ring left by another test.
@Config(instrumentedPackages = "com.telteto.center.app.web")
public class BrowserBackConfirmTest extends ServerTestBase {

    @Test
    public void backShowsExitConfirmThenLeaves() {
        AppCompatActivity lobby = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameItem game = PlayFixtures.h5Game(server);
        // Under Robolectric the jump launches nothing; the started intent is read back on the next
        // line.
        GameJumper.jump(lobby, PlayFixtures.module(game), game, "main_all", "1");
        Intent intent = shadowOf(lobby).getNextStartedActivity();
        BrowserSimpleActivity browser = Robolectric.buildActivity(BrowserSimpleActivity.class, intent).setup().get();

        browser.onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back alone has not finished the activity; only the dialog is up.
        assertFalse(browser.isFinishing());
        assertEquals(browser.getString(R.string.browser_exit_title),
                ((TextView) dialog.findViewById(R.id.second_dialog_title)).getText().toString());

        // Clicking the dialog's sure button is what ends the game screen.
        dialog.findViewById(R.id.second_dialog_sure).performClick();

        // isFinishing turns true once finish is called; the activity is not driven on to destroy
        // here.
        assertTrue(browser.isFinishing());
    }
}
