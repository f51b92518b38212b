package com.telteto.center.app.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.belsanex.task.ui.frm.main.EarnMoneyFrm
import com.telteto.center.app.R
import com.telteto.center.app.ui.center.GameCenterContract

/**
 * The floating invite button of the main screen: a tap opens the invite page of the earn-money
 * tab. Message 1 on [delayHandler] shows it (a delayed show).
 */
class InviteFloatButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val delayHandler: Handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 1) show()
        true
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_invite_float_button, this, true)
        visibility = GONE
        setOnClickListener {
            (context as? GameCenterContract.View)?.changeToEarnMoney(EarnMoneyFrm.INDEX_PAPER_INVITE)
        }
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        delayHandler.removeMessages(1)
        visibility = GONE
    }
}
