/*
 * Mounts the recommend fragment and waits until its list adapter holds sixteen items. It then
 * checks that the fragment asked the server for page 5 and that the list shows the all-games
 * header and at least one of two module titles.
 */
package com.telteto.center.app.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telteto.center.app.R;
import com.telteto.center.app.ui.frm.recommend.RecommendFrm;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recommend tab shows the recommend page's rows and the first page of all games. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest extends ServerTestBase {

    @Test
    public void showsItsList() throws Exception {
        AppCompatActivity activity = LobbyHost.show(new RecommendFrm());
        // The awaited count adds up as 1 spacer + 3 module rows + 1 header + 10 games + 1 footer =
        // 16, so a different page size or module count changes it.
        RecyclerView list = activity.findViewById(R.id.recommend_all_list);
        // spacer, 3 module rows, all-games header, 10 games, footer
        LobbyHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 16);

        assertEquals("5", server.requests("lobby/modules").get(0).param("page_id"));
        assertTrue(LobbyHost.texts(list).toString(), LobbyHost.texts(list).contains("All games"));
        // Either title satisfies this check; it passes when at least one of them is among the
        // visible texts.
        assertTrue(LobbyHost.texts(list).toString(), LobbyHost.texts(list).contains("Featured") || LobbyHost.texts(list).contains("Hot games"));
    }
}
