/*
 * Tests WithdrawActivity as the task center starts it, together with the Paytm and PAN-card
 * screens it leads to. Each next screen is taken from its starter's shadow by follow, and every
 * controller is kept so tearDown can destroy them newest first. A device id is written to shared
 * preferences and loaded before login. Tests set the server user's money directly and then redeem
 * ₹10. In the first test this leads to Paytm, then PAN upload, then a real cashout once the PAN
 * review is accepted.
 */
package com.belsanex.task.ui.withdraw

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.belsanex.base.device.DeviceIdManager
import com.belsanex.login.UserManager
import com.belsanex.login.model.GameCenterUser
import com.belsanex.pancard.PanCardUploadActivity
import com.belsanex.task.R
import com.belsanex.task.ui.paytm.PaytmActivity
import com.belsanex.task.testing.TaskTestBase
import com.telteto.center.stub.server.TaskArea
import com.telteto.center.stub.server.WithdrawArea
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
import java.io.File
import java.time.Duration

/**
 * The withdraw screen as the task center opens it (WithdrawActivity.start), with the Paytm and
 * PAN-card screens it sends the user to, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WithdrawJobsTest : TaskTestBase(clockPerTest = true) {

    /**
     * Holds every activity a test builds, in the order it was built.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()
    /**
     * A new id for each test; the device id below is derived from it.
     */
    private val uid = "w" + System.nanoTime()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // commit() writes synchronously, so the value is already saved when load() reads it next.
        app.getSharedPreferences(DeviceIdManager.PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(DeviceIdManager.KEY_DID, "did-$uid").commit()
        DeviceIdManager.load()
        UserManager.getInstance().setGameCenterUser(GameCenterUser().apply { userId = uid })
    }

    @After
    fun tearDown() {
        // Lets late answers land before any screen is destroyed.
        repeat(10) { idle(); Thread.sleep(20) }
        // Destroys the newest screen first; runCatching keeps one failed teardown from skipping
        // the others.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    @Test
    fun redeemAfterPaytmAndPanCardLowersTheCash() {
        // Starting from 20, one ₹10 cashout is expected to leave 10.
        user().money = 20.0
        var withdraw = openWithdraw()
        redeem(withdraw, "₹10")
        // The first redeem is expected to start PaytmActivity.
        val paytm = follow(withdraw, PaytmActivity::class.java)

        type(paytm, R.id.number_et, "9876543210")
        // The number is typed into both fields, and both must match.
        type(paytm, R.id.number_et2, "9876543210")
        click(paytm.findViewById(R.id.save_btn))
        // The confirm dialog repeats the saved number.
        assertEquals("9876543210", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_number).text.toString())
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm))
        waitFor { paytm.isFinishing }
        assertEquals("9876543210", user().paytm)

        // Once Paytm is saved, the PAN status reads pending and the next redeem leads to the PAN
        // upload.
        waitFor { text(withdraw, R.id.pan_card_status_tv) == withdraw.getString(R.string.pan_card_status_pending) }
        redeem(withdraw, "₹10")
        val pan = follow(withdraw, PanCardUploadActivity::class.java)
        uploadPanCard(pan)
        waitFor { pan.findViewById<View>(com.belsanex.pancard.R.id.btn_pan_card_result_suc_confirm) != null }
        // The server holds the uploaded card as "auditing".
        assertEquals("auditing", WithdrawArea.pan(uid, server).status)
        click(pan.findViewById(com.belsanex.pancard.R.id.btn_pan_card_result_suc_confirm))
        assertTrue(pan.isFinishing)
        // The withdraw screen shows review status without being reopened.
        assertEquals(withdraw.getString(R.string.pan_card_status_review), text(withdraw, R.id.pan_card_status_tv))

        // the review is done a moment later; the user opens the withdraw screen again
        Thread.sleep(WithdrawArea.REVIEW_MS)
        // Destroys the old withdraw screen and removes it from the list so tearDown does not
        // destroy it again.
        controllers.remove(controllers.first { it.get() === withdraw }.apply { pause().stop().destroy() })
        withdraw = openWithdraw()
        waitFor { text(withdraw, R.id.pan_card_status_tv) == withdraw.getString(R.string.pan_card_status_accept) }
        redeem(withdraw, "₹10")
        // 20 − 10 leaves 10, shown as "Cash: ₹10.00".
        waitFor { server.requests("cashout/withdraw").isNotEmpty() && text(withdraw, R.id.user_amount_tv) == "Cash: ₹10.00" }
        assertEquals(10.0, user().money, 0.001)
        // text(view, s) returns s only when a view shows exactly s, so this checks the dialog
        // shows the success text.
        assertEquals(withdraw.getString(R.string.withdraw_success), text(ShadowDialog.getLatestDialog().window!!.decorView, withdraw.getString(R.string.withdraw_success)))
    }

    @Test
    fun tooSmallBalanceShowsTheBalanceError() {
        // 5 is below the ₹10 option, so no cashout request is made and the money stays at 5.
        user().money = 5.0
        val withdraw = openWithdraw()
        redeem(withdraw, "₹10")
        idle()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message)
        assertEquals(withdraw.getString(R.string.task_no_enought_amount), message.text.toString())
        assertTrue(server.requests("cashout/withdraw").isEmpty())
        assertEquals(5.0, user().money, 0.001)
    }

    @Test
    fun recordsLinkOpensTheWithdrawRecords() {
        val withdraw = openWithdraw()
        click(withdraw.findViewById(R.id.redeem_detail_tv))
        val intent = shadowOf(withdraw).nextStartedActivity
        assertEquals("com.belsanex.task.ui.frm.record.RecordActivity", intent?.component?.className)
        // Action 2 is expected to open the records screen in withdraw mode.
        assertEquals(2, intent.getIntExtra("action", 0))
    }

    /** Fills the form, picks a state, the birth date and a picture (gallery, then crop), submits. */
    private fun uploadPanCard(pan: Activity) {
        // PAN-card view ids are looked up by field name through reflection; getInt(null) reads the
        // static field.
        val p = com.belsanex.pancard.R.id::class.java
        fun id(name: String) = p.getField(name).getInt(null)
        type(pan, id("frm_pan_card_edit_card_id"), "ABCDE1234F")
        type(pan, id("frm_pan_card_edit_first_name"), "Ravi")
        type(pan, id("frm_pan_card_edit_last_name"), "Kumar")

        click(pan.findViewById(id("frm_pan_card_rv_state_choice")))
        waitFor { (pan.findViewById<RecyclerView>(id("recycle_state_list"))?.childCount ?: 0) > 0 }
        // The third state row (index 2) is expected to read "Delhi".
        click(pan.findViewById<RecyclerView>(id("recycle_state_list")).getChildAt(2))
        click(pan.findViewById(id("tv_ok")))
        waitFor { text(pan, id("frm_pan_card_tv_state")) == "Delhi" }

        click(pan.findViewById(id("frm_pan_card_rv_birth_choice")))
        idle()
        // Accepts the picker's default date; only a non-empty date is checked.
        click(pan.findViewById(id("tv_ok")))
        waitFor { !text(pan, id("frm_pan_card_tv_birth")).isNullOrEmpty() }

        click(pan.findViewById(id("frm_pan_card_lv_upload_pic")))
        idle()
        // Storage permissions are granted before the gallery option is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        click(pan.findViewById(id("lv_frm_pan_card_pic_gallery")))
        // Both the gallery result and the crop result point to this 4 KB file in the cache dir.
        val picture = File(app.cacheDir, "pan.jpg").apply { writeBytes(ByteArray(4096) { 7 }) }
        val gallery = shadowOf(pan).nextStartedActivityForResult
        shadowOf(pan).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(pan).nextStartedActivityForResult
        // The crop screen's answer carries its picture in the "crop_result_uri" extra.
        shadowOf(pan).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("crop_result_uri", Uri.fromFile(picture)))
        // The form shows the cropped picture's path.
        waitFor { text(pan, id("frm_pan_card_tv_pic")) == picture.absolutePath }

        click(pan.findViewById(id("frm_pan_card_tx_submit_btn")))
    }

    private fun user(): TaskArea.User =
        server.state<MutableMap<String, TaskArea.User>>("task.users") { HashMap() }.getOrPut(uid) { TaskArea.User() }

    /** Opens the screen as the task center does and waits for the amounts and the PAN status. */
    private fun openWithdraw(): WithdrawActivity {
        // A plain launcher activity, tracked for teardown like the others.
        val host = Robolectric.buildActivity(Activity::class.java).setup().also { controllers.add(it) }.get()
        WithdrawActivity.start(host)
        val withdraw = follow(host, WithdrawActivity::class.java)
        // Waits until the amount options are filled and the PAN status has been asked for, since
        // redeem and the status checks need both.
        waitFor {
            (withdraw.findViewById<ViewGroup>(R.id.amount_group)?.childCount ?: 0) > 0 &&
                server.requests("pancard/status").isNotEmpty()
        }
        return withdraw
    }

    /** Starts the activity [from] asked for, as Android would. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // Lets any pending start run before the intent is read.
        idle()
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()
    }

    private fun redeem(withdraw: Activity, amount: String) {
        val group = withdraw.findViewById<ViewGroup>(R.id.amount_group)
        // Picks the first option whose text is the amount; first throws if there is none.
        click((0 until group.childCount).map { group.getChildAt(it) }.first { (it as TextView).text == amount })
        click(withdraw.findViewById(R.id.redeem_btn))
        idle()
    }

    private fun type(activity: Activity, id: Int, s: String) {
        activity.findViewById<EditText>(id).setText(s)
    }

    private fun text(activity: Activity, id: Int): String? = activity.findViewById<TextView>(id)?.text?.toString()

    private fun text(view: View, s: String): String? {
        if (view is TextView && view.text.toString() == s) return s
        if (view is ViewGroup) for (i in 0 until view.childCount) text(view.getChildAt(i), s)?.let { return it }
        return null
    }

    private fun click(view: View) {
        // Moves the clock 1 s before the click and idles after it, so each click's results are on
        // screen before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }
}
