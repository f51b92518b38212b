package com.belsanex.task.logic.action

import com.belsanex.promotion.ui.TurnActivity
import com.ixnobex.library.base.AppContextHolder

/** The lucky-spin task ("gc_lottery_spin"): a click opens the spin wheel screen. */
object LotteryTask {
    @JvmStatic
    fun handleClick() {
        TurnActivity.start(AppContextHolder.getContext())
    }
}
