/*
 * Follows a lobby row's "More" button into the list screen. It mounts the lobby fragment, waits
 * for the "Hot games" row, clicks its more button and takes the intent the lobby tried to start.
 * That same intent then builds ListActivity, and the test checks the list's item count, the module
 * id the list sent to the server and the title shown.
 */
package com.telteto.center.app.lobby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telteto.center.app.R;
import com.telteto.center.app.ui.frm.center.GameCenterFragment;
import com.telteto.center.app.ui.list.ListActivity;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "More" of a lobby row opens the module list screen with that module's games. */
@RunWith(RobolectricTestRunner.class)
public class MoreOpensListTest extends ServerTestBase {

    @Test
    public void moreOpensListActivityWithModule() throws Exception {
        AppCompatActivity activity = LobbyHost.show(new GameCenterFragment());
        RecyclerView rows = activity.findViewById(R.id.rv_all);
        LobbyHost.waitFor(() -> LobbyHost.texts(rows).contains("Hot games"));

        // the "Hot games" slide row: the first row with a more button
        rows.findViewById(R.id.btn_4_more).performClick();
        // Robolectric does not start activities on its own; getNextStartedActivity hands back the
        // intent, which is reused unchanged below so the list gets the extras the lobby put in it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());

        // Clearing the log drops the lobby's own requests, so index 0 of lobby/games below is the
        // list screen's request.
        server.clearLog();
        // The wait below checks the adapter for null before counting, since polling begins as soon
        // as the activity is built.
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        RecyclerView games = list.findViewById(R.id.list_recycler);
        // the module's 6 games and the footer
        LobbyHost.waitFor(() -> games.getAdapter() != null && games.getAdapter().getItemCount() == 7);
        // The module id reached the list only through the intent from the clicked row, and "103"
        // is what the list then sent.
        assertEquals("103", server.requests("lobby/games").get(0).param("module_id"));
        assertEquals("Hot games", ((android.widget.TextView) list.findViewById(R.id.list_title)).getText().toString());
    }
}
