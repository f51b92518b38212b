/*
 * Tests CoinAndCashRecordActivity's two pages, cash (the default) and coin (shown after ll_coin is
 * tapped), against a stub server. history() seeds 17 rewards and 17 withdrawals on the server
 * before open() builds the screen. The tests check the newest-first order, the page size of 15
 * with the rest loaded on scroll, a slot-machine win showing up as a coin record, and the empty
 * view on both pages.
 */
package com.belsanex.task.ui.record

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.belsanex.login.UserManager
import com.belsanex.login.model.GameCenterUser
import com.belsanex.slot.ui.slot.SlotActivity
import com.belsanex.task.R
import com.belsanex.task.logic.action.SlotTask
import com.belsanex.task.testing.TaskTestBase
import com.google.gson.JsonParser
import com.telteto.center.stub.server.RecordsArea
import com.telteto.center.stub.server.TaskArea
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The coin and cash records screen, opened as the task center's header opens it. */
@RunWith(RobolectricTestRunner::class)
class CoinAndCashRecordTest : TaskTestBase() {

    private lateinit var controller: ActivityController<CoinAndCashRecordActivity>
    /**
     * A new id for each test, so records from earlier tests are not listed.
     */
    private val uid = "u" + System.nanoTime()

    @Before
    fun setUp() {
        UserManager.getInstance().setGameCenterUser(GameCenterUser().apply { userId = uid })
    }

    @After
    fun tearDown() {
        repeat(25) { idle(); Thread.sleep(20) }
        controller.pause().stop().destroy()
    }

    /** 17 coin rewards and 17 withdrawals, the newest last. */
    private fun history() {
        // Creates or reuses the server-side user; it must run before open() so the first load sees
        // the records.
        val u = server.state("task.users") { HashMap<String, TaskArea.User>() }.getOrPut(uid) { TaskArea.User() }
        u.money = 200.0
        // Record i adds i to the score and withdraws i, so entry 17 is the newest.
        for (i in 1..17) {
            u.score += i
            RecordsArea.earned(u, "t$i", "Task $i", false, "$i")
            RecordsArea.withdrew(u, i.toDouble(), "Withdraw $i")
        }
    }

    private fun open() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), CoinAndCashRecordActivity::class.java)
        controller = Robolectric.buildActivity(CoinAndCashRecordActivity::class.java, intent).setup()
    }

    @Test
    fun cashPageListsWithdrawalsNewestFirstAndScrollsMoreIn() {
        history()
        open()
        val list = view<RecyclerView>(R.id.user_record_list)
        // The first page is 15 of 17, with Withdraw 17 at the top.
        waitFor { list.adapter!!.itemCount == 15 }
        assertEquals("Withdraw 17", rowText(list, R.id.record_name))
        assertEquals("-17.00", rowText(list, R.id.record_data))
        // Cash left is 200 − (1+…+17 = 153) = 47.
        waitFor { view<TextView>(R.id.user_record_cash_amount).text.toString() == "₹47.00" }
        scrollToEnd(list)
        // The scroll loads the other 2 records: 15 + 2 = 17.
        waitFor { list.adapter!!.itemCount == 17 }
    }

    @Test
    fun coinPageListsCoinsNewestFirstAndScrollsMoreIn() {
        history()
        open()
        // Switches to the coin page; its underline tvLineCoin is expected to be visible.
        view<View>(R.id.ll_coin).performClick()
        val list = view<RecyclerView>(R.id.recyclerview)
        waitFor { list.adapter!!.itemCount == 15 }
        assertEquals(View.VISIBLE, view<View>(R.id.tvLineCoin).visibility)
        assertEquals("Task 17", rowText(list, R.id.record_name))
        assertEquals("+17", rowText(list, R.id.record_data))
        scrollToEnd(list)
        waitFor { list.adapter!!.itemCount == 17 }
    }

    @Test
    fun slotPullIsListedOnTheCoinPageWithItsCoins() {
        // Starts SlotActivity from the application context, so the started intent is read from the
        // application's shadow.
        SlotTask.handleClick()
        val slot = Robolectric.buildActivity(SlotActivity::class.java, shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity).setup().get()
        val button = slot.findViewById<TextView>(R.id.slot_spin_btn)
        // Waits for the slot screen's data before spinning.
        waitFor { button.text.toString() == "Spin (3 left)" }
        button.performClick()
        waitFor { server.requests("slot/spin").isNotEmpty() }
        // Reads the coins won from the first slot/spin answer, so the expected row does not depend
        // on the spin's outcome.
        val won = JsonParser.parseString(server.requests("slot/spin")[0].responseBody()).asJsonObject.getAsJsonObject("data").get("coins").asLong
        // No history() in this test, so the spin is the only coin record.
        open()
        view<View>(R.id.ll_coin).performClick()
        val list = view<RecyclerView>(R.id.recyclerview)
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("Slot machine" to "+$won", rowText(list, R.id.record_name) to rowText(list, R.id.record_data))
    }

    @Test
    fun emptyHistoryShowsTheEmptyViewOnBothPages() {
        open()
        // The cash page asks score/records; the test waits for a 200 answer and the empty view.
        waitFor { server.requests("score/records").any { it.responseCode() == 200 } && view<View>(R.id.empty_view).visibility == View.VISIBLE }
        view<View>(R.id.ll_coin).performClick()
        // The coin page asks task/records and shows rlyEmpty when it has no records.
        waitFor { server.requests("task/records").any { it.responseCode() == 200 } && view<View>(R.id.rlyEmpty).visibility == View.VISIBLE }
        assertEquals(View.GONE, view<View>(R.id.recyclerview).visibility)
    }

    private fun <T : View> view(id: Int): T = controller.get().findViewById(id)

    private fun rowText(list: RecyclerView, id: Int) =
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(id).text.toString()

    /** Flings the list to its end, as a user's swipe does. */
    private fun scrollToEnd(list: RecyclerView) {
        // Advancing the clock 3 s lets the smooth scroll finish and the next page load.
        list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }
}
