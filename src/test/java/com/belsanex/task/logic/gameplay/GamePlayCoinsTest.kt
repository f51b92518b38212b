package com.belsanex.task.logic.gameplay

import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belsanex.base.util.PrefUtil
import com.belsanex.login.UserManager
import com.belsanex.login.model.GameCenterUser
import com.belsanex.task.TaskManager
import com.belsanex.task.testing.TaskTestBase
import com.telteto.center.app.R
import com.telteto.center.app.model.GameItem
import com.telteto.center.app.model.ModuleList
import com.telteto.center.app.web.BrowserSimpleActivity
import com.telteto.center.app.web.GameJumper
import com.telteto.center.app.widget.OvalProgressView
import com.telteto.center.stub.server.TaskArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Coins for playing: a logged-in player with the daily play task ("gc_daily_game") opens an H5
 * game; the coin ring on the game fills, a tap claims the coins, and at the day's limit a tap
 * shows the limit dialog.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox, as a fresh process: no task request left open by another test.
@Config(instrumentedPackages = ["com.belsanex.task.logic.gameplay"])
class GamePlayCoinsTest : TaskTestBase() {

    private val uid = "p" + System.nanoTime()

    @Before
    fun setUp() {
        UserManager.getInstance().setGameCenterUser(GameCenterUser().apply { userId = uid })
        // A returning player: the ring's guide was seen and the last game left the ring nearly full.
        PrefUtil.put("oval_view_daily_mask", true)
        PrefUtil.put("game_play_task_progress", "0.99")
        loadTasks()
    }

    @Test
    fun fullRingGivesACoinAndATapClaimsItsCoinsOnce() {
        val ring = openGame()
        waitFor { server.requests("user/act").isNotEmpty() && server.requests("task/info").isNotEmpty() }
        // The ring drops taps until the app has read the task/info answer (the refreshed task).
        waitFor { GameplayTaskLogic.getInstance().currentTask?.un_receive_count == 1 }
        waitFor { shadowOf(ring.topImage.drawable).createdFromResId == R.drawable.ic_circle_trophy_active }
        assertEquals(1, progress().unReceive)
        waitFor { ring.progress > 0f } // the next circle counts on

        tap(ring)
        val claim = waitForText("Claim")
        claim.performClickOrParent()
        waitFor { textOf(ShadowDialog.getLatestDialog(), "+10") != null }
        assertEquals(10L, user().score)

        claim.performClickOrParent() // a second claim of the same coins
        waitFor { server.requests("task/reward").size == 2 }
        idle()
        assertEquals(10L, user().score)
        assertEquals(1, progress().receCount)
    }

    @Test
    fun atTheDailyLimitATapShowsTheLimitDialog() {
        progress().apply { actCount = 9; receCount = 9 }
        loadTasks()
        waitFor { GameplayTaskLogic.getInstance().currentTask?.rece_count == 9 }
        val ring = openGame()

        tap(ring)
        waitForText("Today's play coins are all yours")
        assertTrue(textOf(ShadowDialog.getLatestDialog(), "You earned 90 coins by playing today. Come back tomorrow!") != null)
    }

    private fun loadTasks() {
        val before = server.requests("task/list").size
        // asked again until sent: a list request still open when the last test's server stopped
        // keeps the manager from sending another until its failure arrives
        waitFor {
            if (server.requests("task/list").size == before) TaskManager.getInstance().refresh(true)
            server.requests("task/list").size > before && GameplayTaskLogic.getInstance().currentTask != null
        }
        idle()
    }

    /** Taps the game in the lobby and lets its page finish loading, as the WebView reports it. */
    private fun openGame(): OvalProgressView {
        val lobby = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val game = GameItem().apply {
            gameId = "g1"; name = "2048"; position = "1"
            gameUrl = server.baseUrl() + "/h5/play?game_id=g1"
        }
        val module = ModuleList().apply { id = 105; title = "All games"; gameList = arrayListOf(game) }
        GameJumper.jump(lobby, module, game, "main_all", "1")
        val intent = shadowOf(lobby).nextStartedActivity
        val browser = Robolectric.buildActivity(BrowserSimpleActivity::class.java, intent).setup().get()
        val webView = browser.findViewById<FrameLayout>(R.id.browser_simple_ll).getChildAt(0) as WebView
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        shadowOf(webView).webViewClient.onPageFinished(webView, game.gameUrl)
        return browser.findViewById(R.id.main_task_progress_bar)
    }

    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, 10f, 0))
        idle()
    }

    private fun user(): TaskArea.User = TaskArea.user(server.requests("task/list").last(), server)

    private fun progress(): TaskArea.Progress = user().progress("t_daily_game")

    private fun waitForText(text: String): View {
        var found: View? = null
        waitFor { found = textOf(ShadowDialog.getLatestDialog(), text); found != null }
        return found!!
    }

    private fun textOf(dialog: Dialog?, text: String): View? {
        if (dialog == null || !dialog.isShowing) return null
        return find(dialog.window!!.decorView, text)
    }

    private fun find(v: View, text: String): View? {
        if (v is TextView && v.visibility == View.VISIBLE && v.text?.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun View.performClickOrParent() {
        if (hasOnClickListeners()) performClick() else (parent as View).performClick()
    }

    /** Runs the main looper until [condition] holds (10 s at most). */
    override fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            idle()
            Thread.sleep(20)
        }
    }
}
