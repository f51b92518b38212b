package com.belsanex.task.util

/** Money text for Java callers: `Money.Companion.format(money)`, the same text as MoneyFormats. */
class Money private constructor() {
    companion object {
        @JvmStatic
        fun format(money: Double): String = MoneyFormats.format(money)
    }
}
