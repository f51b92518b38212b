/*
 * Runs EarnMoneyFrm inside EarnMoneyHost against a stub server set up for each test, with paused
 * frames and a per-test clock from the base class. setUp logs in a fresh user, builds the host and
 * waits for the task list to bind. Each test then finds rows by their visible text, clicks through
 * them, and checks both the screen and the server's record of the user through user(). click moves
 * the clock 2 s before every click. tearDown drains pending answers and then destroys the
 * activity.
 */
package com.belsanex.task.ui.frm.main

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.GuideController
import com.belsanex.login.UserManager
import com.belsanex.login.model.GameCenterUser
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.ui.frm.flash.FlashDialog
import com.belsanex.task.testing.EarnMoneyHost
import com.belsanex.task.testing.TaskTestBase
import com.telteto.center.stub.server.StubResponse
import com.telteto.center.stub.server.TaskArea
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

/** The earn-money tab as the main screen hosts it: a fragment added to the tab activity's container. */
@RunWith(RobolectricTestRunner::class)
class EarnMoneyFrmTest : TaskTestBase(pausedFrames = true, clockPerTest = true) {

    /**
     * Kept so tearDown can run the host through pause, stop and destroy.
     */
    private lateinit var controller: ActivityController<EarnMoneyHost>
    /**
     * A new id for each test, so app-side singletons do not carry a previous user's data.
     */
    private val uid = "u" + System.nanoTime()

    @Before
    fun setUp() {
        UserManager.getInstance().setGameCenterUser(GameCenterUser().apply { userId = uid })
        controller = Robolectric.buildActivity(EarnMoneyHost::class.java).setup()
        // A bound "Daily check-in" row shows the first task/list answer has arrived; user()
        // depends on that request.
        waitFor { row("Daily check-in") != null }
    }

    @After
    fun tearDown() {
        repeat(25) { idle(); Thread.sleep(20) } // answers still on their way reach the task state
        // Runs the lifecycle in order; destroy also tears down the fragment.
        controller.pause().stop().destroy()
    }

    @Test
    fun tabShowsTheServersTaskList() {
        // Each name must appear somewhere on the screen; a missing one fails with its own name as
        // the message.
        for (name in listOf("Newbie tasks", "Daily tasks", "Share a game", "Treasure box", "Open the app")) {
            assertTrue(name, text(root(), name) != null)
        }
    }

    @Test
    fun checkInAddsTheDaysCoinsAndMarksTheDay() {
        click(row("Daily check-in")!!.findViewById(R.id.tv_bottom_submit))
        // A fresh user starts at 0, so day one's check-in is expected to make the total 10 coins
        // and continueDay 1.
        waitFor { coinText() == "10 coins" }
        assertEquals(1, user().continueDay)
        // The first cell of the check-in strip gets its OK mark once the list has reloaded.
        waitFor { root().findViewById<RecyclerView>(R.id.check_in_recycler).getChildAt(0)?.findViewById<View>(R.id.check_in_ok_tv)?.visibility == View.VISIBLE }
        // the reloaded list: the invite-code row has no reward, so no received/total either
        waitFor { progress("Daily check-in") == "10/10" }
        assertEquals("", progress("Enter an invite code"))
    }

    @Test
    fun finishedTaskRewardIsAddedOnce() {
        click(row("Open the app")!!.findViewById(R.id.tv_bottom_submit))
        // The claim button shows only after the server records the open-app action.
        waitFor { row("Open the app")?.findViewById<View>(R.id.ll_finished_btn)?.visibility == View.VISIBLE }
        val claim = row("Open the app")!!.findViewById<View>(R.id.ll_finished_btn)
        click(claim)
        // The user started at 0, so 40 coins is this one reward.
        waitFor { coinText() == "40 coins" }
        click(claim) // the row's old state still offers the claim: the server refuses it
        // Both claim requests must reach the server before the second answer is checked.
        waitFor { server.requests("task/reward").size == 2 }
        idle()
        assertNotEquals(1, com.google.gson.JsonParser.parseString(server.requests("task/reward")[1].responseBody())
            .asJsonObject.get("status").asInt)
        // The server's score and the header both stay at 40: the refused claim adds nothing.
        assertEquals(40L, user().score)
        assertEquals("40 coins", coinText())
    }

    @Test
    fun headerCoinsFollowTheTreasureBox() {
        val box = row("Treasure box")!!
        // The box's ready button has to be visible before it can be tapped.
        waitFor { box.findViewById<View>(R.id.ready_btn).visibility == View.VISIBLE }
        click(box.findViewById(R.id.ready_btn))
        waitFor { coinText() == "30 coins" }
        assertEquals(30L, user().score)
        // one of five boxes opened: the row counts down to the next
        waitFor { row("Treasure box")?.findViewById<View>(R.id.countdown_layout)?.visibility == View.VISIBLE }
    }

    @Test
    fun claimedLimitedTaskIsCongratulated() {
        // Edits the server's progress record directly: 3 actions with one unclaimed reward.
        // refresh(true) reloads the list so the row offers the claim, which is expected to bring
        // the score to 60.
        user().progress("t_limit_watch").apply { actCount = 3; unReceive = 1 } // three videos watched
        TaskManager.getInstance().refresh(true)
        waitFor { row("Watch 3 videos")?.findViewById<View>(R.id.ll_finished_btn)?.visibility == View.VISIBLE }
        click(row("Watch 3 videos")!!.findViewById(R.id.ll_finished_btn))
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_limit_congrats_btn) != null }
        assertEquals(60L, user().score)
    }

    @Test
    fun gameTaskOpensTheStoreTheUserPicks() {
        // Registers one activity that handles market: links, so the chooser dialog is expected to
        // list exactly one app.
        val store = ComponentName("com.android.vending", "com.android.vending.Details")
        shadowOf(controller.get().packageManager).apply {
            addActivityIfNotPresent(store)
            addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        }
        // The game row's click needs the game/detail answer first.
        waitFor { server.requests("game/detail").isNotEmpty() }
        click(row("Get Cricket League")!!.findViewById(R.id.tv_bottom_submit))
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.choose_app_list)?.childCount == 1 }
        click(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.choose_app_list).getChildAt(0))
        val opened = shadowOf(controller.get().application).nextStartedActivity
        // Compares package and link as one pair, so a failure shows both values.
        assertEquals("com.android.vending" to "market://details?id=com.example.cricketleague", opened.`package` to opened.dataString)
        // Opening the store is expected to leave one unclaimed reward on the server.
        waitFor { user().progress("t_special_game").unReceive == 1 }
    }

    @Test
    fun newUserIsWelcomedWithTheTaskConfigsImage() {
        // A new user gets the welcome dialog without doing anything.
        waitFor { ShadowDialog.getShownDialogs().any { it is FlashDialog && it.isShowing } }
        val welcome = ShadowDialog.getShownDialogs().first { it is FlashDialog }
        click(welcome.findViewById(R.id.task_flash_close))
        assertFalse(welcome.isShowing)
    }

    @Test
    fun cashTipGuidePointsAtTheCashTipIconUntilItIsTapped() {
        waitFor { root().findViewById<TextView>(R.id.bind_phone_cash_tip_text)?.text == "Coins turn into cash: tap ? to learn how" }
        assertTrue(GuideController.isGuideShowing())
        // Tapping the rules icon removes the guide view and clears GuideController's flag.
        click(root().findViewById(R.id.tasks_iv_rules))
        waitFor { root().findViewById<View>(R.id.bind_phone_cash_tip_text) == null }
        assertFalse(GuideController.isGuideShowing())
    }

    @Test
    fun failedReloadShowsTheRefreshTipAndDropsTheLoading() {
        // Every later task/list request answers with HTTP 500.
        server.register("task/list") { _, _ -> StubResponse.http(500, "down") }
        click(root().findViewById(R.id.tap_to_refresh_ll))
        // Taken right after the click, the latest dialog is the loading dialog.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        waitFor { root().findViewById<View>(R.id.tap_to_refresh_ll)?.visibility == View.VISIBLE }
        // One more idle lets the dismissal run after the refresh tip shows.
        idle()
        assertFalse(loading.isShowing)
    }

    /**
     * Finds the server's user through the last task/list request, so it needs at least one such
     * request.
     */
    private fun user(): TaskArea.User = TaskArea.user(server.requests("task/list").last(), server)

    private fun root(): View = controller.get().window.decorView

    private fun coinText(): String? = root().findViewById<TextView>(R.id.user_coin_tv)?.text?.toString()

    /**
     * Adds the header's coin text to a time-out message.
     */
    override fun timeoutNote() = "coins=" + coinText() + " "

    /** The task row (a child of the task list) that shows [name]. */
    private fun row(name: String): View? {
        // Only rows that are bound are searched; an off-screen row gives null.
        val list = root().findViewById<RecyclerView>(R.id.task_list) ?: return null
        for (i in 0 until list.childCount) {
            if (text(list.getChildAt(i), name) != null) return list.getChildAt(i)
        }
        return null
    }

    private fun progress(name: String) = row(name)?.findViewById<TextView>(R.id.tv_task_item_reward_progress)?.text?.toString()

    /**
     * A depth-first search that returns the first TextView whose text equals s exactly.
     */
    private fun text(view: View, s: String): View? {
        if (view is TextView && view.text.toString() == s) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) text(view.getChildAt(i), s)?.let { return it }
        return null
    }

    private fun click(view: View) {
        // Moves the test clock 2 s before each click, so clicks made close together in real time
        // are still far apart on the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
    }
}
