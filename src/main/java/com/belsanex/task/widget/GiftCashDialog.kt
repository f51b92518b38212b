/*
 * Shows a fixed-size square gift dialog with a count text, a title text and a cash image, and
 * closes itself after a delay. showDialog calls prepareShow, shows through BaseDialog and then
 * schedules hideRunnable. dismissDialog cancels that scheduled call before dismissing, so a manual
 * close and the timed close don't overlap. Any exception from dismissal is logged, not thrown.
 */
package com.belsanex.task.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belsanex.base.util.Logger
import com.belsanex.base.widget.BaseDialog
import com.ixnobex.library.base.util.ScreenUtil
import com.ixnobex.library.base.util.thread.TaskRunner

/**
 * 礼物弹框-现金券样式.
 */
class GiftCashDialog(context: Context) : BaseDialog(context, 2131755247) {

    /**
     * Kept in a field so the same instance is passed to postDelayed and removeCallbacks.
     */
    private val hideRunnable = Runnable { dismissDialog() }

    private lateinit var cashImage: ImageView

    /**
     * Public and lateinit. Reading it before createView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var giftNumText: TextView

    lateinit var titleText: TextView

    override fun createView(): View {

        val layoutInflater = dialog.layoutInflater

        val giftRootView = layoutInflater.inflate(2131492964, null)

        // R.id.dialog_gift_num
        giftNumText = giftRootView.findViewById(2131296643)

        // R.id.dialog_gift_title
        titleText = giftRootView.findViewById(2131296644)

        // R.id.dialog_gift_cash
        cashImage = giftRootView.findViewById(2131296641)

        cashImage.setImageResource(2131231050)

        return giftRootView
    }

    override fun showDialog() {
        prepareShow()

        super.showDialog()

        // Schedules dismissal with a delay of 3000 unless the dialog is closed sooner.
        TaskRunner.postDelayed(hideRunnable, 3000)
    }

    override fun dismissDialog() {
        // Cancelled first so a pending timed call can't dismiss the dialog again later.
        TaskRunner.removeCallbacks(hideRunnable)

        try {
            super.dismissDialog()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    override fun getWidth(): Int {

        // 110 dp converted to pixels. Width and height share this value, so the dialog is square.
        return ScreenUtil.dp2px(dialog.context, 110F)

    }

    override fun getHeight(): Int {

        return ScreenUtil.dp2px(dialog.context, 110F)

    }
}
