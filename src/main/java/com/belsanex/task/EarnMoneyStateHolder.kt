package com.belsanex.task

/**
 * The earn-money state as the Paytm screen reaches it:
 * `EarnMoneyStateHolder.Companion.EarnMoneyStateHolderInner.instance` is the one [TaskManager].
 */
class EarnMoneyStateHolder private constructor() {
    companion object {
        object EarnMoneyStateHolderInner {
            @JvmStatic
            val instance: TaskManager
                get() = TaskManager.getInstance()
        }
    }
}
