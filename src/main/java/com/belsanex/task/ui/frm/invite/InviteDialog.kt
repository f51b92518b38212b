/*
 * Builds a fixed-size invite dialog whose tip text includes the invite-friends reward amount read
 * from LocalStorage. createView inflates the layout, wires both clickable views to onClick and
 * fills in the tip. The action button dismisses the dialog and then runs the optional callback;
 * the close icon only dismisses it.
 */
package com.belsanex.task.ui.frm.invite

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belsanex.base.util.PackageUtil
import com.belsanex.base.widget.BaseDialog
import com.belsanex.storage.LocalStorage
import com.belsanex.task.R
import com.ixnobex.library.base.util.ScreenUtil
import com.tencent.bugly.crashreport.CrashReport

class InviteDialog(context: Context, private val callBk: (() -> Unit)?) : BaseDialog(context), View.OnClickListener {

    private lateinit var mTipTv: TextView
    private lateinit var mBtnTv: TextView
    private lateinit var mCloseIm: ImageView

    override fun createView(): View {
        val view = mDialog.layoutInflater.inflate(R.layout.dialog_no_registration_invite, null)
        mTipTv = view.findViewById(R.id.dialog_invite_cancel_tv)
        mBtnTv = view.findViewById(R.id.dialog_invite_cancel_btn)
        mCloseIm = view.findViewById(R.id.dialog_invite_cancel_close)
        mCloseIm.setOnClickListener(this)
        mBtnTv.setOnClickListener(this)

        var amount = LocalStorage.getInstance().inviteFriendsRewardAmount
        // An empty stored amount falls back to a built-in default and is reported to CrashReport
        // as a caught exception, so the tip never shows a blank amount.
        if (amount.isEmpty()) {
            amount = "\u20b920"
            CrashReport.postCatchedException(Throwable("config logic to inviteFriendsRewardAmount is null or empty."))
        }
        // The formatted string goes through fromHtml, so markup in the resource (or in the amount)
        // is rendered rather than shown as text.
        mTipTv.text = PackageUtil.fromHtml(context.getString(R.string.gc_task_invite_friend_reward_tip_2_rs, amount))
        return view
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_invite_cancel_btn -> {
                dismiss()
                // The callback runs after dismiss, and only when one was given.
                callBk?.invoke()
            }
            R.id.dialog_invite_cancel_close -> {
                dismiss()
            }
        }
    }

    override fun getWidth(): Int {
        // The dialog size is given in dp (287 by 334) and converted to pixels for the current
        // screen.
        return ScreenUtil.dpToPx(mDialog.context, 287F)
    }

    override fun getHeight(): Int {
        return ScreenUtil.dpToPx(mDialog.context, 334F)
    }
}
