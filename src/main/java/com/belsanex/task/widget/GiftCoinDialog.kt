/*
 * Shows a fixed-size square gift dialog with a coin image, a title and a reward count, and
 * dismisses itself after a delay. After createView has filled the lateinit views, callers set text
 * through setTitle and setRewardCoinNum. showDialog then shows the dialog and schedules
 * hideRunnable through TaskRunner. dismissDialog cancels that pending call, then dismisses and
 * logs any exception.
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
 * 礼物弹框-金币样式.
 */
class GiftCoinDialog(context: Context) : BaseDialog(context, 2131755247) {


    /**
     * The same Runnable instance is both posted and removed, so cancelling it in dismissDialog
     * matches the scheduled call.
     */
    private val hideRunnable = Runnable { dismissDialog() }

    private lateinit var coinImage: ImageView

    private lateinit var giftNumText: TextView

    private lateinit var titleText: TextView

    override fun createView(): View {

        val layoutInflater = dialog.layoutInflater

        val giftRootView = layoutInflater.inflate(2131492965, null)

        // R.id.dialog_gift_num
        giftNumText = giftRootView.findViewById(2131296643)

        // R.id.dialog_gift_title
        titleText = giftRootView.findViewById(2131296644)

        // R.id.dialog_gift_coin
        coinImage = giftRootView.findViewById(2131296642)

        coinImage.setImageResource(2131231066)

        return giftRootView
    }

    /**
     * Requires createView to have run first. A null or empty title leaves the layout's own title
     * text in place.
     */
    fun setTitle(title: String?) {

        if (!title.isNullOrEmpty()) {
            titleText.setText(title)
        }

    }

    /**
     * Prefixes a plus sign, so "50" shows as "+50". By Kotlin string concatenation, a null num
     * shows as "+null".
     */
    fun setRewardCoinNum(num: String?) {

        giftNumText.setText("+" + num)

    }

    override fun showDialog() {
        prepareShow()
        super.showDialog()

        // Self-dismissal after a delay of 3000 unless the dialog is dismissed earlier.
        TaskRunner.postDelayed(hideRunnable, 3000)

    }

    override fun dismissDialog() {
        // Removing the pending call first stops it firing after a manual dismissal.
        TaskRunner.removeCallbacks(hideRunnable)

        try {
            super.dismissDialog()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    override fun getWidth(): Int {

        // 110 dp in pixels for both sides, giving a square dialog.
        return ScreenUtil.dp2px(dialog.context, 110F)

    }

    override fun getHeight(): Int {

        return ScreenUtil.dp2px(dialog.context, 110F)

    }
}
