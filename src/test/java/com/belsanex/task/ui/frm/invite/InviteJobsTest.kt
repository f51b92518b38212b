/*
 * Tests the invite page of the earn-money tab, the invite-code page and the daily share page
 * against a stub server. Other users act through post, which sends form requests straight to the
 * server as if from another device. login switches the app's current user and records it in
 * currentUid, and openFromTask waits for that user's task info before it clicks a task row. A test
 * reads results from the screen, from the server's stored users, or from the server's request log.
 */
package com.belsanex.task.ui.frm.invite

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belsanex.login.UserManager
import com.belsanex.login.model.GameCenterUser
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.logic.TaskClickHandler
import com.belsanex.task.model.TaskItem
import com.belsanex.task.ui.invite.code.InviteCodeActivity
import com.belsanex.task.ui.share.Share2GameActivity
import com.belsanex.task.widget.InviteCodeEt
import com.belsanex.task.testing.EarnMoneyHost
import com.belsanex.task.testing.TaskTestBase
import com.telteto.center.stub.server.InviteArea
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
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The invite page of the earn-money tab, the invite-code page and the daily share page. */
@RunWith(RobolectricTestRunner::class)
class InviteJobsTest : TaskTestBase(pausedFrames = true, clockPerTest = true) {

    /**
     * Other users in a test are this id with a letter added ("b", "c", "f").
     */
    private val uid = "u" + System.nanoTime()

    @Before
    fun setUp() {
        // Every test starts logged in as uid; bindingAFriendsCodeRewardsTheInviter switches to the
        // friend later.
        login(uid)
    }

    @After
    fun tearDown() {
        // Lets answers still in flight arrive: 25 rounds of idle (20 ms each on the paused clock)
        // plus real 20 ms sleeps.
        repeat(25) { idle(); Thread.sleep(20) }
    }

    @Test
    fun invitePageShowsCodeCountsAndRanking() {
        // uid's own task_info request goes to the server before the two binds.
        post("user/task_info", uid)
        // Two different users bind uid's code, so the page is expected to count 2 friends and show
        // 200 coins.
        post("invite/bind_code", uid + "b", "code=" + InviteArea.codeOf(uid))
        post("invite/bind_code", uid + "c", "code=" + InviteArea.codeOf(uid))
        val host = Robolectric.buildActivity(EarnMoneyHost::class.java).setup().get()
        waitFor { host.findViewById<ViewPager>(R.id.view_pager).childCount == 2 } // laid out, as the user sees it
        // Page index 1 is the invite page.
        host.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        waitFor { text(host, R.id.invite_code_tv) == InviteArea.codeOf(uid) }
        waitFor { text(host, R.id.invite_friends_num_tv) == "2" }
        assertEquals("200 coins", text(host, R.id.money_earned_num_tv))
        val list = host.findViewById<RecyclerView>(R.id.recycler_view)
        // One ranking row is expected, because uid is the only inviter.
        waitFor { list.childCount == 1 }
        assertEquals("Player $uid", list.getChildAt(0).findViewById<TextView>(R.id.name_tv).text.toString())
        assertEquals("2", list.getChildAt(0).findViewById<TextView>(R.id.invite_num_tv).text.toString())
    }

    @Test
    fun bindingAFriendsCodeRewardsTheInviter() {
        post("user/task_info", uid)
        val friend = uid + "f"
        // After this, openFromTask loads the friend's task list, so the code typed below belongs
        // to another user.
        login(friend)
        val page = openFromTask("gc_invite_code", InviteCodeActivity::class.java)
        page.findViewById<InviteCodeEt>(R.id.et_invite_code).setText(InviteArea.codeOf(uid))
        val confirm = page.findViewById<View>(R.id.tv_confirm)
        // Confirm is enabled for another user's code; ownCodeShowsTheError checks the opposite.
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        // The page finishing is what marks the bind as done, and only then is the server state
        // read.
        waitFor { page.isFinishing }
        // The !! fails the test if the server holds no record for uid.
        val inviter = server.state<MutableMap<String, TaskArea.User>>("task.users") { HashMap() }[uid]!!
        assertEquals(100L, inviter.score)
        assertEquals(1, InviteArea.inviteCount(server, uid))
    }

    @Test
    fun ownCodeShowsTheError() {
        // There is no second login here, so the user types their own code, and the error shows as
        // soon as the text changes, without pressing confirm.
        val page = openFromTask("gc_invite_code", InviteCodeActivity::class.java)
        page.findViewById<InviteCodeEt>(R.id.et_invite_code).setText(InviteArea.codeOf(uid))
        assertEquals(page.getString(R.string.bind_code_myself_invalid), text(page, R.id.tv_input_error_tip))
        assertFalse(page.findViewById<View>(R.id.tv_confirm).isEnabled)
    }

    @Test
    fun sharedGameFinishesTheDailyShareTask() {
        val page = openFromTask("gc_daily_share_game", Share2GameActivity::class.java)
        assertEquals("Chess Master", text(page, R.id.act_share2_trending_game_name))
        page.findViewById<View>(R.id.act_share2_trending_ll).performClick()
        // The share goes out as a chooser; the text is in the wrapped EXTRA_INTENT.
        val share = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, share.intent.action)
        assertTrue(share.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            .startsWith("Try Chess Master with me!"))
        // Sending RESULT_OK back to the page makes it report the share to the server as a user/act
        // request.
        shadowOf(page).receiveResult(share.intent, Activity.RESULT_OK, null)
        waitFor { server.requests("user/act").any { it.param("action_code") == "gc_daily_share_game" } }
        val act = server.requests("user/act").first { it.param("action_code") == "gc_daily_share_game" }
        // The action only counts as finished once the server's answer carries status 1.
        waitFor { act.responseBody().contains("\"status\":1") }
    }

    /** The task list is loaded for the current user, then the task row's click opens [page]. */
    private fun <T : Activity> openFromTask(act: String, page: Class<T>): T {
        // A plain activity acts as the launcher, so the intent it starts can be read from its
        // shadow.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        TaskManager.getInstance().refresh(true)
        // Waits until TaskManager holds the current user's code and its task list is ready, so the
        // click is handled with this user's data and not a previous login's.
        waitFor { TaskManager.getInstance().getUserTaskInfo()?.code == InviteArea.codeOf(currentUid) && TaskManager.getInstance().isTaskReady }
        // Only act is set on the item; here that is enough for the handler to pick the page.
        TaskClickHandler.getInstance().handleClick(TaskItem().apply { this.act = act }, host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(page.name, intent.component!!.className)
        // The page is built from the captured intent, so it gets its extras the way Android
        // delivers them.
        return Robolectric.buildActivity(page, intent).setup().get()
    }

    private var currentUid = uid

    private fun login(id: String) {
        currentUid = id
        UserManager.getInstance().setGameCenterUser(GameCenterUser().apply { userId = id })
    }

    /** A request of another device (user [as]) straight to the server stand-in. */
    private fun post(path: String, asUid: String, form: String = "") {
        // Bypasses the app, so these requests carry no state from the app's current login.
        val c = URL(server.baseUrl() + "/" + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // The body is "uid=<asUid>&" followed by form; with an empty form it ends in "&".
        c.outputStream.use { it.write(("uid=$asUid&$form").toByteArray()) }
        // Reading the response makes the request actually run, and HttpURLConnection throws here
        // on an error status, which fails the test.
        c.inputStream.use { it.readBytes() }
    }

    /**
     * Returns null when the view is absent.
     */
    private fun text(activity: Activity, id: Int): String? = activity.findViewById<TextView>(id)?.text?.toString()
}
