/*
 * Hosts a GameCenterFragment through LobbyHost and finds the RecyclerView of the pager's first
 * page. The test waits for that page's first batch of games, scrolls far down to load more, then
 * checks that the server saw two lobby/games requests for module 201, the second at offset 10.
 */
package com.telteto.center.app.lobby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telteto.center.app.R;
import com.telteto.center.app.ui.frm.center.GameCenterFragment;
import com.telteto.center.stub.server.StubRequest;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A category page of the lobby shows 10 games, and the next ones when scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest extends ServerTestBase {

    @Test
    public void pagesInMoreGamesOnScroll() throws Exception {
        AppCompatActivity activity = LobbyHost.show(new GameCenterFragment());
        ViewGroup pager = activity.findViewById(R.id.fragment_center_viewpager);
        // A one-element array lets the lambda below store the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        // the "Action" page: 14 games, 10 a page, plus the footer row
        LobbyHost.waitFor(() -> {
            list[0] = firstPageList(pager);
            // 11 rows are 10 games plus the footer row.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 11;
        });

        list[0].smoothScrollBy(0, 20000);
        // The paused main looper is advanced 3 s so the smooth scroll runs to its end and reaches
        // the list's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 15 rows are all 14 games plus the footer, so the remaining 4 were loaded.
        LobbyHost.waitFor(() -> list[0].getAdapter().getItemCount() == 15);

        List<StubRequest> action = new ArrayList<>();
        for (StubRequest r : server.requests("lobby/games")) {
            if ("201".equals(r.param("module_id"))) {
                action.add(r);
            }
        }
        // Two requests for module 201 are the first page and the one the scroll caused, with
        // nothing sent twice.
        assertEquals(2, action.size());
        assertEquals("10", action.get(1).param("offset"));
    }

    private static RecyclerView firstPageList(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The first page sits at left 0, and the pager lays its other pages out beside it.
            if (page instanceof RecyclerView && page.getLeft() == 0) {
                return (RecyclerView) page;
            }
        }
        // null until the page is laid out, which makes waitFor try again.
        return null;
    }
}
