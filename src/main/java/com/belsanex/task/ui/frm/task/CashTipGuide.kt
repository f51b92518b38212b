/*
 * Builds a guide item that shows a tip text read from local storage next to a question icon that
 * bobs up and down while the view is attached. getView inflates the layout and keeps the icon and
 * text views. It then registers this object for attach events and queues CashTipLoader, which
 * parses the stored JSON off the UI thread and sets the text back on it. Attaching starts the
 * animation and detaching stops it.
 */
package com.belsanex.task.ui.frm.task

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belsanex.base.model.BindPhoneGuide
import com.belsanex.base.util.JsonUtil
import com.belsanex.base.widget.guideview.GuideItem
import com.belsanex.storage.LocalStorage
import com.belsanex.task.R
import com.ixnobex.library.base.util.ScreenUtil
import com.ixnobex.library.base.util.thread.TaskRunner

class CashTipGuide : GuideItem, View.OnAttachStateChangeListener {

    private var tipText: TextView? = null
    private var tipIcon: ImageView? = null
    /**
     * Created on attach; cleared on detach only if it was still running then.
     */
    private var tipAnimator: ObjectAnimator? = null
    private var rootView: View? = null

    override fun getView(inflater: LayoutInflater): View? {
        rootView = inflater.inflate(R.layout.guide_view_item_stub_cash_tip, null)
        tipIcon = rootView?.findViewById(R.id.bind_phone_cash_tip_question_icon)
        tipText = rootView?.findViewById(R.id.bind_phone_cash_tip_text)
        rootView?.addOnAttachStateChangeListener(this)

        // 1: read the stored tip off the UI thread
        TaskRunner.post(1, CashTipLoader(this))
        return rootView
    }

    override fun getOffset(): Int {
        return ScreenUtil.dpToPx(rootView?.context, 13f)
    }

    override fun onViewDetachedFromWindow(view: View?) {
        // The listener is removed here, so reattaching the same view later won't restart the
        // bounce.
        rootView?.removeOnAttachStateChangeListener(this)
        if (tipAnimator != null && tipAnimator!!.isRunning) {
            tipAnimator!!.end()
            tipAnimator = null
        }
    }

    override fun onViewAttachedToWindow(view: View?) {
        if (tipIcon != null) {
            // Returns early so that two animators never drive the same icon.
            if (tipAnimator != null && tipAnimator!!.isRunning) {
                return
            }

            // The icon moves 10dp down and back, each leg taking 500 ms, with no end.
            val move = ScreenUtil.dpToPx(tipIcon?.context, 10f).toFloat()
            tipAnimator = ObjectAnimator.ofFloat(tipIcon, "translationY", move)
            tipAnimator?.duration = 500
            tipAnimator?.repeatCount = ObjectAnimator.INFINITE
            tipAnimator?.repeatMode = ObjectAnimator.REVERSE
            tipAnimator?.start()
        }
    }

    private class CashTipLoader(val guide: CashTipGuide) : Runnable {
        override fun run() {
            val bindTipStr = LocalStorage.Companion.Holder.getInstance().getBindPhoneGuideJson()
            // When no JSON is stored, the text keeps its layout default.
            if (bindTipStr == null || bindTipStr.isEmpty()) {
                return
            }

            val bindPhoneGuide = JsonUtil.fromJson(LocalStorage.Companion.Holder.getInstance().getBindPhoneGuideJson(), BindPhoneGuide::class.java)
            // 2: back on the UI thread
            TaskRunner.post(2, Runnable {
                guide.tipText?.text = bindPhoneGuide?.tip
            })
        }
    }


}
