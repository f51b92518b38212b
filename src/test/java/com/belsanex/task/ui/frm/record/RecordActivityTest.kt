/*
 * Tests RecordActivity in its score mode and its withdraw mode, choosing the mode with the
 * "action" extra. setUp seeds the server's user with 16 earned records and 16 withdrawals before
 * the screen opens, giving a score of 1+…+16 = 136 and cash of 200 − 136 = 64. Lists load 15 rows
 * first and the 16th after a scroll. This class uses neither paused frames nor the per-test clock.
 */
package com.belsanex.task.ui.frm.record

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.belsanex.login.UserManager
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.login.model.GameCenterUser
import com.belsanex.task.R
import com.belsanex.task.testing.TaskTestBase
import com.telteto.center.stub.server.RecordsArea
import com.telteto.center.stub.server.TaskArea
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The records screen, opened with its "action" extra as the withdraw screen opens it. */
@RunWith(RobolectricTestRunner::class)
class RecordActivityTest : TaskTestBase() {

    private lateinit var controller: ActivityController<RecordActivity>
    private val uid = "u" + System.nanoTime()

    @Before
    fun setUp() {
        UserManager.getInstance().setGameCenterUser(GameCenterUser().apply { userId = uid })
        // Creates the server-side user before the app asks for it, so the first load already sees
        // the history.
        val u = server.state("task.users") { HashMap<String, TaskArea.User>() }.getOrPut(uid) { TaskArea.User() }
        u.money = 200.0
        // Record i is both "Task i" (score +i) and "Withdraw i" (cash −i), so the newest is 16.
        for (i in 1..16) {
            u.score += i
            RecordsArea.earned(u, "t$i", "Task $i", false, "$i")
            RecordsArea.withdrew(u, i.toDouble(), "Withdraw $i")
        }
    }

    @After
    fun tearDown() {
        // Lets late answers land before the activity is destroyed.
        repeat(25) { idle(); Thread.sleep(20) }
        controller.pause().stop().destroy()
    }

    private fun open(action: Int) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), RecordActivity::class.java).putExtra("action", action)
        controller = Robolectric.buildActivity(RecordActivity::class.java, intent).setup()
    }

    @Test
    fun scoreRecordsShowTheUsersCoinsAndCloseWhenTheTokenIsInvalid() {
        open(RecordActivity.EXTRA_ACTION_SCORE)
        assertEquals("Coin records", view<TextView>(R.id.top_title_text).text.toString())
        // 1+2+…+16 = 136 coins.
        waitFor { view<TextView>(R.id.user_coin_tv).text.toString() == "136 coins" }
        // 200 − 136 = 64.
        assertEquals("₹64", view<TextView>(R.id.user_amount_tv).text.toString())
        val list = view<RecyclerView>(R.id.recycler_view)
        // The first page holds 15 of the 16 records, newest first, so row 0 is Task 16.
        waitFor { list.adapter!!.itemCount == 15 }
        assertEquals("Task 16", rowText(list))
        EventBus.getDefault().post(TokenInvalidEvent())
        // Checked right after the post, with no idle in between: the screen is expected to finish
        // inside the event delivery.
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun withdrawRecordsArePagedNewestFirstAndAskToRateUsOnce() {
        open(RecordActivity.EXTRA_ACTION_WITHDRAW)
        // The wallet header is hidden in withdraw mode.
        assertEquals(View.GONE, view<View>(R.id.task_wallet_layout).visibility)
        val list = view<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter!!.itemCount == 15 }
        assertEquals("Withdraw 16", rowText(list))
        // The rate-us dialog shows on the first load and is dismissed before scrolling.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        list.smoothScrollToPosition(14)
        // Scrolls to the last loaded row (index 14) and runs the clock, which loads the next page:
        // 15 + 1 = 16.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { list.adapter!!.itemCount == 16 }
        // The count is still 1 after the second page, so the prompt is not shown again.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        // the system recreates the screen (rotation): the restored list shows the same records
        controller.recreate()
        val restored = view<RecyclerView>(R.id.recycler_view)
        // The recreated screen starts again from the first page of 15.
        waitFor { restored.adapter?.itemCount == 15 }
        assertEquals("Withdraw 16", rowText(restored))
    }

    private fun <T : View> view(id: Int): T = controller.get().findViewById(id)

    /**
     * Row 0 must be bound; the !! fails the test otherwise.
     */
    private fun rowText(list: RecyclerView) =
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.record_name).text.toString()
}
