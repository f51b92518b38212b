/*
 * Shows a full-screen welcome dialog whose image URL comes from a presenter, and which loops a
 * small pointing-hand animation until it closes. onCreate inflates the views, builds its own
 * FlashPresenterImpl and asks it for the config; the presenter then calls setImage back. The hand
 * moves diagonally by handOffset and back again, and the two animator listeners hand control to
 * each other so the motion repeats without end. Every way of closing the dialog ends the loop in
 * dismiss, and each one posts a TaskEvent on EventBus whose flag tells the action button apart
 * from the close icon or back press.
 */
package com.belsanex.task.ui.frm.flash

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belsanex.analytics.report.Analytics
import com.belsanex.base.RunTime
import com.belsanex.base.util.Logger
import com.belsanex.task.R
import com.belsanex.task.event.TaskEvent
import com.ixnobex.library.base.util.ScreenUtil
import org.greenrobot.eventbus.EventBus

class FlashDialog private constructor(context: Context) : Dialog(context, R.style.DialogBlackTheme), View.OnClickListener, FlashContract.FlashView {

    private var presenter: FlashContract.FlashPresenter? = null

    private lateinit var mImageView: ImageView
    private lateinit var mCloseIv: ImageView
    private lateinit var mBtnTv: TextView
    private lateinit var mHandIv: ImageView

    /**
     * This is the diagonal step in pixels, set once in init from ScreenUtil.dpToPx for 5f; the two
     * animation phases add and then subtract it, so the hand comes back to where it started.
     */
    private var handOffset: Float = 0f

    // Moves the hand back to its start position once the forward move ends
    private val moveAnimListener = object : ViewPropertyAnimatorListenerAdapter() {
        override fun onAnimationEnd(view: View?) {
            ViewCompat.animate(mHandIv).apply {
                setListener(null)
                cancel()
                translationXBy(-handOffset).translationYBy(-handOffset).setDuration(300).setListener(dismissListener).start()
            }
        }
    }

    /**
     * Despite its name, this listener restarts the forward move, which closes the loop
     * startHandAnimation → moveAnimListener → dismissListener → startHandAnimation.
     */
    private val dismissListener = object : ViewPropertyAnimatorListenerAdapter() {
        override fun onAnimationEnd(view: View?) {
            startHandAnimation()
        }
    }

    init {
        handOffset = ScreenUtil.dpToPx(RunTime.getInstance().appContext, 5f).toFloat()
    }

    override fun setPresenter(presenter: FlashContract.FlashPresenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_login_flash_dialog)
        setCanceledOnTouchOutside(false)
        mImageView = findViewById(R.id.task_flash_im)
        mCloseIv = findViewById(R.id.task_flash_close)
        mBtnTv = findViewById(R.id.task_flash_btn)
        mHandIv = findViewById<ImageView>(R.id.task_flash_hand)
        mBtnTv.setOnClickListener(this)
        mCloseIv.setOnClickListener(this)
        // This replaces any presenter passed in through setPresenter, so the presenter always
        // targets this dialog.
        presenter = FlashPresenterImpl(this)
        presenter?.loadFlashConfig()
        startHandAnimation()
    }

    override fun show() {
        // A failed show is logged and swallowed, and the analytics event below is still tracked.
        try {
            super.show()
        } catch (e: Exception) {
            Logger.logException(e)
        }
        Analytics.getDefault().track("gc_task_welcome", "time", System.currentTimeMillis())
    }

    override fun onClick(v: View?) {
        // The action button posts flag=false, while the close icon and back press post flag=true
        // through postResultEvent.
        if (v != null && v.id == R.id.task_flash_btn) {
            val event = TaskEvent()
            event.flag = false
            EventBus.getDefault().post(event)
            dismiss()
        } else if (v != null && v.id == R.id.task_flash_close) {
            postResultEvent()
            dismiss()
        }
    }

    override fun setImage(url: String?) {
        try {
            // If the URL is null or fails to load, Glide's error option shows the default task
            // background instead.
            Glide.with(context).load(url).apply(RequestOptions().error(R.drawable.gc_task_default_bg)).into(mImageView)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    override fun dismiss() {
        // Clearing the listener before cancelling stops the loop from restarting itself. If
        // dismiss runs before onCreate, mHandIv is not initialized; the resulting exception is
        // swallowed so the dialog can still close.
        try {
            ViewCompat.animate(mHandIv).apply {
                setListener(null)
                cancel()
            }
            mHandIv.clearAnimation()
        } catch (e: Exception) {
        }
        super.dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        postResultEvent()
    }

    private fun startHandAnimation() {
        // Each phase clears the old listener before cancel, so cancelling cannot fire the previous
        // phase's end callback.
        ViewCompat.animate(mHandIv).apply {
            setListener(null)
            cancel()
            translationXBy(handOffset).translationYBy(handOffset).setDuration(300).setListener(moveAnimListener).start()
        }
    }

    companion object {

        @JvmStatic
        fun createDialog(context: Context?): Dialog {
            // The !! throws if the context is null.
            return FlashDialog(context!!)
        }

        private fun postResultEvent() {
            val event = TaskEvent()
            event.flag = true
            EventBus.getDefault().post(event)
        }

    }
}
