package com.belsanex.promotion.spin

import com.belsanex.network.NetworkApi
import com.belsanex.promotion.turntable.data.model.Prize

/** One spin: the server picks the [prize] and credits it. */
class SpinController {

    /** The prize of the last spin; null until it arrives or when it failed. */
    var prize: Prize? = null
        private set

    /**
     * [onStart] runs at once (the wheel starts turning); [onResult] gets the server's message,
     * whether a free spin was used, and whether the spin is still unresolved (no answer came).
     */
    fun spin(slot: String, userFee: Boolean, onStart: () -> Unit, onResult: (String, Boolean, Boolean) -> Unit) {
        prize = null
        onStart()
        NetworkApi.request({ spin(slot, if (userFee) 1 else 0, "88") }) { entry ->
            when {
                entry == null -> onResult("network error", false, true)
                entry.isSuccess() && entry.data != null -> {
                    prize = entry.data
                    onResult(entry.msg ?: "", !userFee, false)
                }
                else -> onResult(entry.msg ?: "", false, false)
            }
        }
    }
}
