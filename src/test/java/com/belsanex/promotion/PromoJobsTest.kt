/*
 * Opens each promotion the way the task center does (lucky card, spin wheel, slot, shop and
 * scratch card) under Robolectric with a test server. It checks the coins or money that the server
 * holds for the user against the result the server sent. Each test uses a fresh user id that is
 * set on UserManager before it runs, and user() finds the server record for that id from the first
 * request that carried it. Server answers arrive on other threads, so waitFor polls and treats a
 * RuntimeException from a record or view that isn't ready yet as "not yet". After a spin, the test
 * advances the main looper's clock before it reads the paid result.
 */
package com.belsanex.promotion

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.login.UserManager
import com.belsanex.login.model.GameCenterUser
import com.belsanex.luckycard.ui.luckycard.LuckyCardActivity
import com.belsanex.luckycard.widget.card.LuckyCardViewContainer
import com.belsanex.promotion.turntable.dialog.TurntableRewardDialog
import com.belsanex.promotion.turntable.dialog.TurntableStatusDialog
import com.belsanex.promotion.ui.TurnActivity
import com.belsanex.shop.ui.list.ShopListActivity
import com.belsanex.shop.ui.redeem.RedeemActivity
import com.belsanex.slot.ui.slot.SlotActivity
import com.belsanex.task.logic.action.LotteryTask
import com.belsanex.task.logic.action.SlotTask
import com.belsanex.task.logic.card.LuckyCardState
import com.belsanex.task.TaskManager
import com.belsanex.task.logic.TaskClickHandler
import com.belsanex.task.logic.action.ScratchCardTask
import com.belsanex.task.model.TaskItem
import com.belsanex.task.testing.EarnMoneyHost
import com.belsanex.task.testing.TaskTestBase
import com.telteto.center.app.web.BrowserSimpleActivity
import com.google.gson.JsonParser
import com.telteto.center.stub.server.TaskArea
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL
import java.time.Duration

/**
 * The promotions as the task center opens them (the actions its rows and banners call), against
 * the server stand-in: one play of each changes the user's coins on the server as its result says.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the ad facade and task singletons start fresh, as in a new app process.
@Config(instrumentedPackages = ["com.belsanex.promotion"])
class PromoJobsTest : TaskTestBase(pausedFrames = true) {

    /**
     * nanoTime gives each test instance its own id, so user() never picks up a record made by an
     * earlier test.
     */
    private val uid = "u" + System.nanoTime()

    @Before
    fun setUp() {
        // Only the id is set, and the server keys its task user by it.
        UserManager.getInstance().setGameCenterUser(GameCenterUser().apply { userId = uid })
    }

    @After
    fun tearDown() {
        // Runs about ten rounds of 20 ms so that pending main-thread work and late server answers
        // settle before the next test.
        repeat(10) { idle(); Thread.sleep(20) }
    }

    @Test
    fun luckyCardOpensAndACardPaysItsCoins() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // start launches the lucky-card screen from the host, so the host's shadow holds the
        // intent.
        LuckyCardState.instance().start(host)
        val screen = open<LuckyCardActivity>(shadowOf(host).nextStartedActivity)
        val cards = screen.findViewById<LuckyCardViewContainer>(R.id.lucky_card_container)
        waitFor { cards.cardViews.size == 9 }
        val card = cards.cardViews[0].cardInfo!!
        // The user starts with a score of 0, so after the reward call the server's score equals
        // the card's rewardQuota.
        cards.cardViews[0].performClick()
        waitFor { server.requests("activity/reward").isNotEmpty() }
        assertEquals(card.rewardQuota!!.toLong(), user().score)
        // The on-screen count updates from the reward answer later than the server, so it is
        // polled.
        waitFor { screen.findViewById<TextView>(R.id.gold_coin_tv).text.toString() == card.rewardQuota }
    }

    @Test
    fun spinWheelOpensAndTheServersPrizeIsPaid() {
        val screen = openWheel()
        val spin = screen.findViewById<TextView>(R.id.remain_count)
        spin.performClick()
        // The wheel turns at once; the app asks the spin count again once it has the spin's result.
        waitFor { server.requests("lottery/spin").isNotEmpty() && server.requests("lottery/count").size == 2 }
        // The recorded response body wraps the prize in "data"; its credits and reward_type decide
        // the checks below.
        val prize = data(server.requests("lottery/spin")[0].responseBody()).asJsonObject
        // Eleven seconds of looper time let the wheel finish turning and the prize be paid and
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        val credits = prize.get("credits").asDouble
        // reward_type 4 pays the credits as money, compared within 0.001; any other type pays them
        // as whole coins.
        if (prize.get("reward_type").asInt == 4) {
            assertEquals(credits, user().money, 0.001)
        } else {
            assertEquals(credits.toLong(), user().score)
            // The prize dialog is a child fragment of the screen's first fragment.
            val frm = (screen as FragmentActivity).supportFragmentManager.fragments[0]
            waitFor { frm.childFragmentManager.fragments.any { it is TurntableRewardDialog } }
            val dialog = frm.childFragmentManager.fragments.first { it is TurntableRewardDialog }
            // The dialog shows the credits as a signed whole number: 50.0 credits gives "+50".
            assertEquals("+" + credits.toLong(), dialog.requireView().findViewById<TextView>(R.id.credits_value).text.toString())
        }
    }

    @Test
    fun tappingTheWheelsPointerSpinsToo() {
        val screen = openWheel()
        // The pointer image starts a spin just as the count button does.
        screen.findViewById<View>(R.id.ivPointDouble).performClick()
        waitFor { server.requests("lottery/spin").isNotEmpty() }
    }

    @Test
    fun offlineSpinShowsTheNetErrorAndItsTryAgainSpins() {
        val screen = openWheel()
        val spin = screen.findViewById<TextView>(R.id.remain_count)
        val connectivity = screen.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        val network = shadowOf(connectivity)
        // With no active network the app treats the device as offline: the spin shows the status
        // dialog and sends no request.
        network.setActiveNetworkInfo(null)
        spin.performClick()
        val frm = (screen as FragmentActivity).supportFragmentManager.fragments[0]
        waitFor { frm.childFragmentManager.fragments.any { it is TurntableStatusDialog } }
        val dialog = frm.childFragmentManager.fragments.first { it is TurntableStatusDialog }
        assertTrue(server.requests("lottery/spin").isEmpty())
        network.setActiveNetworkInfo(online)
        // The dialog's right button tries again, which spins now that the saved network info is
        // back.
        dialog.requireView().findViewById<View>(R.id.btn_action_right).performClick()
        waitFor { server.requests("lottery/spin").isNotEmpty() }
    }

    @Test
    fun slotOpensAndAPullPaysTheSymbolItStopsOn() {
        // Starts the slot screen from the application context, which nextStarted reads.
        SlotTask.handleClick()
        val screen = open<SlotActivity>(nextStarted())
        val button = screen.findViewById<TextView>(R.id.slot_spin_btn)
        // A new user has three pulls, and each pull takes one.
        waitFor { button.text.toString() == "Spin (3 left)" }
        button.performClick()
        // The reel turns at once; the button shows the spins left once the app has the result.
        waitFor { server.requests("slot/spin").isNotEmpty() && button.text.toString() == "Spin (2 left)" }
        val result = data(server.requests("slot/spin")[0].responseBody()).asJsonObject
        // Two seconds of looper time let the reel stop on its symbol.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // index picks the symbol from items: with index 2, items[2]'s coins become the score and
        // its name shows on the reel.
        val symbol = result.getAsJsonArray("items")[result.get("index").asInt].asJsonObject
        assertEquals(symbol.get("coins").asLong, user().score)
        assertEquals(symbol.get("name").asString, screen.findViewById<TextView>(R.id.slot_reel_tv).text.toString())
    }

    @Test
    fun shopOrderTakesThePriceOnceThenTooFewCoinsBlockIt() {
        val screen = open<ShopListActivity>(Intent(RuntimeEnvironment.getApplication(), ShopListActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rv_shoplist)
        // the app has this user's balance (a later ask while one is on its way is dropped)
        waitFor { list.childCount == 2 && TaskManager.getInstance().getUserTaskInfo()?.uid == uid }
        // Sets the server balance directly: 1500 covers one 1000-coin card and leaves 500.
        user().score = 1500
        list.getChildAt(0).performClick() // Amazon gift card, 1000 coins
        val redeem = open<RedeemActivity>(shadowOf(screen).nextStartedActivity)
        val submit = redeem.findViewById<TextView>(R.id.bottom_btn_tv)
        waitFor { submit.text.toString() == "Redeem" }
        // Fills the email field before submitting the order.
        redeem.findViewById<EditText>(R.id.email_et).setText("ravi@example.com")
        submit.performClick()
        waitFor { server.requests("goods/order").size == 1 }
        // 1500 − 1000 leaves 500, taken once.
        assertEquals(500L, user().score)
        waitFor { submit.text.toString() == "Not enough coins" } // 500 left for a 1000-coin card
        // A press with too few coins sends no order, so the count stays 1 and the balance stays
        // 500.
        submit.performClick()
        idle()
        assertEquals(1, server.requests("goods/order").size)
        assertEquals(500L, user().score)
    }

    @Test
    fun scratchCardOpensInTheInAppBrowserAndTheTaskCenterReloadsOnReturn() {
        val tasks = Robolectric.buildActivity(EarnMoneyHost::class.java).setup()
        val pager = { tasks.get().findViewById<FrameLayout>(R.id.item_banner_layout)?.getChildAt(0) as ViewPager? }
        // Five banners mean the banner list has loaded, and index 4 is used below.
        waitFor { pager()?.adapter?.count == 5 }
        pager()!!.setCurrentItem(4, false) // the scratch card's banner
        idle()
        (0 until pager()!!.childCount).map { pager()!!.getChildAt(it) }.first { it.left == pager()!!.scrollX }.performClick()
        val browser = open<BrowserSimpleActivity>(shadowOf(tasks.get()).nextStartedActivity)
        // The loaded URL carries the query the play call reuses, and the go button must open the
        // same URL.
        val page = shadowOf(browser.findViewById<FrameLayout>(R.id.browser_simple_ll).getChildAt(0) as WebView).lastLoadedUrl
        // The page's Scratch button, as the page's script sends it (the WebView runs no script here).
        val play = URL(server.baseUrl() + "/scratch/play?" + URL(page).query).readText()
        // Coins won, which become the new user's whole score.
        val won = data(play).asJsonObject.get("coins").asLong
        // Counts list requests now, so that the reload after returning shows as a new one.
        val lists = server.requests("task/list").size
        // Playing marks the task center for a reload that is taken on its next resume.
        assertTrue(ScratchCardTask.instance.pendingRefresh)
        tasks.pause()
        browser.finish()
        tasks.resume() // back in the task center: the pending reload is taken
        assertFalse(ScratchCardTask.instance.pendingRefresh)
        waitFor { server.requests("task/list").size > lists }
        assertEquals(won, user().score)
        waitFor { tasks.get().findViewById<TextView>(R.id.user_coin_tv).text.toString() == "$won coins" }
        // The task row's go button opens the same page in the in-app browser.
        TaskClickHandler.getInstance().handleClick(TaskItem().apply { act = "gc_scratch_card" }, tasks.get())
        assertEquals(page, shadowOf(open<BrowserSimpleActivity>(shadowOf(tasks.get()).nextStartedActivity)
            .findViewById<FrameLayout>(R.id.browser_simple_ll).getChildAt(0) as WebView).lastLoadedUrl)
    }

    /**
     * Finds the first recorded request whose uid header or parameter is this user's; first throws
     * NoSuchElementException until one exists, which waitFor treats as false.
     */
    private fun user(): TaskArea.User = TaskArea.user(server.requests().first { it.header("uid") == uid || it.param("uid") == uid }, server)

    /**
     * Unready views, !! on null, and empty lists throw RuntimeExceptions; counting these as false
     * lets polling continue instead of failing the test.
     */
    override fun waitFor(condition: () -> Boolean) = super.waitFor { try { condition() } catch (e: RuntimeException) { false } }

    /**
     * Every server answer carries its payload under "data".
     */
    private fun data(body: String) = JsonParser.parseString(body).asJsonObject.get("data")

    /** Opens the spin wheel from its task and waits until it shows the free spins and has the user's info. */
    private fun openWheel(): TurnActivity {
        // Starts the wheel screen from the application context.
        LotteryTask.handleClick()
        val screen = open<TurnActivity>(nextStarted())
        // "Spin 0/5" together with loaded user info means the screen can spin.
        waitFor { screen.findViewById<TextView>(R.id.remain_count).text.toString() == "Spin 0/5" && TaskManager.getInstance().getUserTaskInfo() != null }
        return screen
    }

    /**
     * Takes the next intent started from the application, so each call yields a different one.
     */
    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private inline fun <reified T : Activity> open(intent: Intent?): T {
        // Fails unless the intent targets T; a null intent fails here too.
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }
}
