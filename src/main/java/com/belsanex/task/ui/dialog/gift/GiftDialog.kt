/*
 * Shows a small dialog with a title and a gift count text, and closes itself three seconds after
 * each show. show() prepares the view, lets the base class display it, then posts dismissTask on
 * TaskRunner. dismiss() cancels that task before closing, so a manual close leaves no pending
 * callback and the next show starts a fresh timer.
 */
package com.belsanex.task.ui.dialog.gift

import android.content.Context
import android.view.View
import android.widget.TextView
import com.belsanex.base.widget.BaseDialog
import com.belsanex.task.R
import com.ixnobex.library.base.util.ScreenUtil
import com.ixnobex.library.base.util.thread.TaskRunner

class GiftDialog(context: Context) : BaseDialog(context, R.style.NoTitleFullActivityDialog) {

    /**
     * Public so callers can fill in the count; it is lateinit and only assigned in createView, so
     * reading it earlier throws.
     */
    lateinit var giftNum: TextView
    private lateinit var title: TextView

    /**
     * A single shared Runnable, so the same object that show() posts is the one dismiss() cancels.
     */
    private val dismissTask = Runnable { dismiss() }

    override fun createView(): View {
        val view = mDialog.layoutInflater.inflate(R.layout.view_gift_dialog, null)
        giftNum=view.findViewById(R.id.dialog_gift_num)
        title = view.findViewById(R.id.dialog_gift_title)
        title.text = mContext.getString(R.string.task_cash_dialog_title)
        return view
    }

    override fun show() {
        this.prepareView()
        super.show()
        // auto-dismiss after three seconds
        TaskRunner.postDelayed(dismissTask,3*1000L)
    }

    override fun dismiss() {
        TaskRunner.cancel(dismissTask)
        super.dismiss()
    }

    /**
     * Fixed 110dp square on any screen, matching getHeight().
     */
    override fun getWidth(): Int =ScreenUtil.dpToPx(mDialog.context,110f)


    override fun getHeight(): Int =ScreenUtil.dpToPx(mDialog.context,110f)


}
