package com.belsanex.task.logic.action

import com.belsanex.slot.ui.slot.SlotActivity
import com.ixnobex.library.base.AppContextHolder

/** The slot task ("gc_slot"): a click opens the slot machine screen. */
object SlotTask {
    @JvmStatic
    fun handleClick() {
        SlotActivity.start(AppContextHolder.getContext())
    }
}
