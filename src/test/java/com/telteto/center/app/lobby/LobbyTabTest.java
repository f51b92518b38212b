/*
 * Checks that the lobby fragment builds its tab bar and row list from the server's lobby page. The
 * test first records a play of game g2 with a plain HTTP call, then mounts GameCenterFragment
 * through LobbyHost. It waits until four tabs exist and the rows show "Snake", and then checks the
 * tab labels, the row titles and that the tap-to-refresh view stays hidden.
 */
package com.telteto.center.app.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telteto.center.app.R;
import com.telteto.center.app.ui.frm.center.GameCenterFragment;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The lobby tab shows the lobby page's tabs and rows as the server has them. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTabTest extends ServerTestBase {

    @Test
    public void showsTabsAndRowsFromServer() throws Exception {
        // the user played Snake: the server now lists it as recently played
        HttpURLConnection play = (HttpURLConnection) new URL(server.baseUrl() + "/h5/play?game_id=g2").openConnection();
        // openConnection alone sends nothing; getResponseCode performs the request and blocks
        // until the server answers, so the play is recorded before the lobby loads.
        play.getResponseCode();
        play.disconnect();

        AppCompatActivity activity = LobbyHost.show(new GameCenterFragment());
        TabLayout tabs = activity.findViewById(R.id.fragment_center_tablayout);
        RecyclerView rows = activity.findViewById(R.id.rv_all);
        // Both halves are needed because tabs and rows fill in separately, and waiting on only one
        // could let the assertions run against an empty list.
        LobbyHost.waitFor(() -> tabs.getTabCount() == 4 && LobbyHost.texts(rows).contains("Snake"));

        assertEquals("Action", tabs.getTabAt(0).getText());
        assertEquals("Sports", tabs.getTabAt(2).getText());
        List<String> texts = LobbyHost.texts(rows);
        // The collected texts serve as the failure message, so a miss shows everything the rows
        // did display.
        assertTrue(texts.toString(), texts.contains("Hot games"));
        assertTrue(texts.toString(), texts.contains("Casual picks"));
        assertTrue(texts.toString(), texts.contains("Tower Stack"));
        // After a load that succeeded, the tap-to-refresh view remains GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_tap_refresh).getVisibility());
    }
}
