/*
 * Checks that jumping to an H5 game opens the browser activity on that game's url, with the game's
 * name as title. The start intent from GameJumper builds BrowserSimpleActivity, and the WebView in
 * its frame is asked which url it loaded. Because Robolectric's WebView fetches nothing, the page
 * is also fetched from the server with the app's own HTTP client to check that it is the game's
 * page.
 */
package com.telteto.center.app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.telteto.center.app.R;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.web.BrowserSimpleActivity;
import com.telteto.center.app.web.GameJumper;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.Request;
import okhttp3.Response;

/** Tapping an H5 game (what the lobby rows call) opens the browser on that game's page. */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox, as a fresh process: no play task or coin ring left by another test.
@Config(instrumentedPackages = "com.telteto.center.app.web")
public class H5GameOpensBrowserTest extends ServerTestBase {

    @Test
    public void h5GameOpensItsPageInTheBrowser() throws Exception {
        AppCompatActivity lobby = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameItem game = PlayFixtures.h5Game(server);
        ModuleList module = PlayFixtures.module(game);

        GameJumper.jump(lobby, module, game, "main_all", "1");

        Intent intent = shadowOf(lobby).getNextStartedActivity();
        assertEquals(BrowserSimpleActivity.class.getName(), intent.getComponent().getClassName());
        BrowserSimpleActivity browser = Robolectric.buildActivity(BrowserSimpleActivity.class, intent).setup().get();
        FrameLayout host = browser.findViewById(R.id.browser_simple_ll);
        // The WebView is expected as the first child of the browser's frame; any other view there
        // fails the cast.
        WebView webView = (WebView) host.getChildAt(0);
        // The shadow records the argument of the last loadUrl call, not a page that was actually
        // loaded.
        assertEquals(game.gameUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals(game.name, ((TextView) browser.findViewById(R.id.browser_simple_title_tv)).getText().toString());

        // the page the browser loads is the game's page on the server
        try (Response page = HttpClientFactory.getClient().newCall(new Request.Builder().url(game.gameUrl).build()).execute()) {
            // The response comes from the client HttpClientFactory gives the app.
            // Try-with-resources closes it, and body().string() reads the whole body, which can be
            // done only once.
            assertTrue(page.body().string().contains("<title>" + game.name + "</title>"));
        }
    }
}
